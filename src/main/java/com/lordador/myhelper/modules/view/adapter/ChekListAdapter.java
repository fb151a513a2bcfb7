package com.lordador.myhelper.modules.view.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.CheckListData;

/**
 * Rows of CheckListData; subclasses fill each row through setData.
 */
public abstract class ChekListAdapter extends RowAdapter<CheckListData, ChekListAdapter.ChekListViewHolder> {

    public ChekListAdapter(Activity ctx) {
        super(ctx, R.layout.cell_lv_checklist);
    }

    @Override
    protected ChekListViewHolder createHolder(View row) {
        ChekListViewHolder holder = new ChekListViewHolder();
        holder.llBg = row.findViewById(R.id.llBg);
        holder.tvContent = (TextView) row.findViewById(R.id.tvContent);
        holder.tvTime = (TextView) row.findViewById(R.id.tvTime);
        return holder;
    }

    public class ChekListViewHolder {
        public View llBg;
        public TextView tvContent, tvTime;
    }
}
