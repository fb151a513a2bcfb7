package com.lordador.myhelper.modules.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.AccountData;

import java.util.ArrayList;

/**
 * List adapter of AccountData rows, shaped like AccountTagSumAdapter: subclasses fill each row
 * through setData with the position and the row's cached views.
 */
public abstract class AccountAdapter extends BaseAdapter {

    private ArrayList<AccountData> items;
    private Activity ctx;

    public AccountAdapter(Activity ctx) {
        this.ctx = ctx;
    }

    public void setItems(ArrayList<AccountData> items) {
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
        AccountViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_account, null);
            holder = new AccountViewHolder();
            holder.tvMoneny = (TextView) convertView.findViewById(R.id.tvMoneny);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
            holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    public abstract void setData(int position, AccountViewHolder holder);

    public class AccountViewHolder {
        public TextView tvMoneny, tvTag, tvRemark, tvTime;
    }
}
