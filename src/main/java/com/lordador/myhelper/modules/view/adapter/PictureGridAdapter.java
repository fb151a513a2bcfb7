package com.lordador.myhelper.modules.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.PictureData;

import java.util.ArrayList;

/**
 * List adapter of PictureData rows, shaped like AccountTagSumAdapter: subclasses fill each row
 * through setData with the position and the row's cached views.
 */
public abstract class PictureGridAdapter extends BaseAdapter {

    private ArrayList<PictureData> items;
    private Activity ctx;

    public PictureGridAdapter(Activity ctx) {
        this.ctx = ctx;
    }

    public void setItems(ArrayList<PictureData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureGridHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_gv_picture, null);
            holder = new PictureGridHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvDescribe = (TextView) convertView.findViewById(R.id.tvDescribe);
            convertView.setTag(holder);
        } else {
            holder = (PictureGridHolder) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    public abstract void setData(int position, PictureGridHolder holder);

    public class PictureGridHolder {
        public ImageView ivIcon;
        public TextView tvDescribe;
    }
}
