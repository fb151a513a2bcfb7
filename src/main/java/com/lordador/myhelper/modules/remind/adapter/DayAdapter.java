package com.lordador.myhelper.modules.remind.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.modules.view.adapter.RowAdapter;

/**
 * Rows of DayData; subclasses fill each row through setData.
 */
public abstract class DayAdapter extends RowAdapter<DayData, DayAdapter.ChekListViewHolder> {

    public DayAdapter(Activity ctx) {
        super(ctx, R.layout.cell_lv_day);
    }

    @Override
    protected ChekListViewHolder createHolder(View row) {
        ChekListViewHolder holder = new ChekListViewHolder();
        holder.tvContent = (TextView) row.findViewById(R.id.tvContent);
        holder.tvTime = (TextView) row.findViewById(R.id.tvTime);
        holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
        holder.ivWarn = row.findViewById(R.id.ivWarn);
        return holder;
    }

    public class ChekListViewHolder {
        public TextView tvContent, tvTime, tvDate;
        public View ivWarn;
    }
}
