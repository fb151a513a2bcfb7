package com.lordador.myhelper.modules.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter: each row is inflated from one layout, its views are kept in a holder, and
 * subclasses fill the row through setData.
 */
public abstract class RowAdapter<T, H> extends BaseAdapter {

    private List<T> items;
    private Activity ctx;
    private int layout;

    protected RowAdapter(Activity ctx, int layout) {
        this.ctx = ctx;
        this.layout = layout;
    }

    public void setItems(List<T> items) {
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

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(layout, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    /** The holder of a newly inflated row, with its views looked up. */
    protected abstract H createHolder(View row);

    public abstract void setData(int position, H holder);
}
