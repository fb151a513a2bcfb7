package com.lordador.myhelper.modules.view.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.AccountData;

/**
 * Rows of AccountData; subclasses fill each row through setData.
 */
public abstract class AccountAdapter extends RowAdapter<AccountData, AccountAdapter.AccountViewHolder> {

    public AccountAdapter(Activity ctx) {
        super(ctx, R.layout.cell_lv_account);
    }

    @Override
    protected AccountViewHolder createHolder(View row) {
        AccountViewHolder holder = new AccountViewHolder();
        holder.tvMoneny = (TextView) row.findViewById(R.id.tvMoneny);
        holder.tvTag = (TextView) row.findViewById(R.id.tvTag);
        holder.tvRemark = (TextView) row.findViewById(R.id.tvRemark);
        holder.tvTime = (TextView) row.findViewById(R.id.tvTime);
        return holder;
    }

    public class AccountViewHolder {
        public TextView tvMoneny, tvTag, tvRemark, tvTime;
    }
}
