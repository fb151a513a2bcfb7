package com.lordador.myhelper.modules.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.NoteData;

import java.util.List;

/**
 * List adapter of NoteData rows, shaped like AccountTagSumAdapter: subclasses fill each row
 * through setData with the position and the row's cached views.
 */
public abstract class NoteAdapter extends BaseAdapter {

    private List<NoteData> items;
    private Activity ctx;

    public NoteAdapter(Activity ctx) {
        this.ctx = ctx;
    }

    public void setItems(List<NoteData> items) {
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
        NoteViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_note, null);
            holder = new NoteViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (NoteViewHolder) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    public abstract void setData(int position, NoteViewHolder holder);

    public class NoteViewHolder {
        public TextView tvContent, tvTag, tvTime;
    }
}
