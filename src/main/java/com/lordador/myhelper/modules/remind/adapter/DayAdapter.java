package com.lordador.myhelper.modules.remind.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.DayData;

import java.util.List;

/**
 * List adapter of DayData rows, shaped like AccountTagSumAdapter: subclasses fill each row
 * through setData with the position and the row's cached views.
 */
public abstract class DayAdapter extends BaseAdapter {

    private List<DayData> items;
    private Activity ctx;

    public DayAdapter(Activity ctx) {
        this.ctx = ctx;
    }

    public void setItems(List<DayData> items) {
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
        ChekListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_day, null);
            holder = new ChekListViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.ivWarn = convertView.findViewById(R.id.ivWarn);
            convertView.setTag(holder);
        } else {
            holder = (ChekListViewHolder) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    public abstract void setData(int position, ChekListViewHolder holder);

    public class ChekListViewHolder {
        public TextView tvContent, tvTime, tvDate;
        public View ivWarn;
    }
}
