/*
 * Adapts a list of file path strings to cell views for an AdapterView and leaves the binding of
 * each cell to subclasses. getView inflates a cell once, keeps its image view in a holder stored
 * as the view's tag, and gives the image a square default size. It then calls setData on every
 * bind, whether the cell is new or recycled. setItems swaps the list and triggers a redraw.
 */
package com.lordador.myhelper.modules.note;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordador.myhelper.R;
import com.lordador.myhelper.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * Abstract AdapterView Adapter
 */
public abstract class AttachmentAdapter extends BaseAdapter {

    private Activity ctx;
    private ArrayList<String> items;

    public AttachmentAdapter(Activity ctx) {
        this.ctx = ctx;
    }

    /**
     * The list is held by reference, not copied. A null list makes the adapter report zero items.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return  items != null ? items.get(position): null;
    }

    /**
     * The row position doubles as the item id, so ids do not stay stable when the list changes.
     */
    public long getItemId(int position) {
        return items != null ? position : 0;
    }

    public class AttachmentViewHolder {

        public ImageView ivAttachement;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        AttachmentViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_attachment_item, null);

            holder = new AttachmentViewHolder();
            holder.ivAttachement = (ImageView) convertView.findViewById(R.id.ivAttachement);
            holder.ivAttachement.setScaleType(ImageView.ScaleType.CENTER_CROP);


            // The default cell side is the device width divided by 4.2, e.g. 1080 / 4.2 = 257 px
            // after truncation; setData may override it on each bind.
            LinearLayout.LayoutParams moreParam = new LinearLayout.LayoutParams(
                    (int)(DeviceUtil.getDeviceWidth()/4.2),
                    (int)(DeviceUtil.getDeviceWidth()/4.2));
            holder.ivAttachement.setLayoutParams(new AbsListView.LayoutParams(moreParam));

            convertView.setTag(holder);

        } else {

            holder = (AttachmentViewHolder) convertView.getTag();
        }

        setData(position, holder);

        return convertView;
    }

    /**
     * Sub classes needs to override this method to set data for the inner views.
     * @param position the position.
     * @param holder the view holder.
     */
    public abstract void setData(int position, AttachmentViewHolder holder);
}
