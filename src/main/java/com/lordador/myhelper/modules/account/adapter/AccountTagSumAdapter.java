/*
 * Feeds a list of AccountTagSumData to a list widget and recycles rows built from
 * cell_lv_account_day through a view holder. Callers hand the data over with setItems, which
 * triggers a redraw. getView then inflates or reuses a row and leaves filling its tag, spend and
 * percent text and its progress bar to the subclass's setData.
 */
package com.lordador.myhelper.modules.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.account.data.AccountTagSumData;

import java.util.List;

public abstract class AccountTagSumAdapter extends BaseAdapter {

    private List<AccountTagSumData> items;
    private Activity ctx;

    public AccountTagSumAdapter(Activity ctx){
        this.ctx = ctx;
    }

    public void setItems(List<AccountTagSumData> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before setItems is first called, counts as an empty list rather than
        // causing an error.
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items!=null?items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return items!=null?position:0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        // A row is inflated only when no recycled view is offered. The holder stored as the view's
        // tag saves repeating the four findViewById lookups each time the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_account_day, null);
            holder = new AccountViewHolder();
            holder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
            holder.tvSpend = (TextView) convertView.findViewById(R.id.tvSpend);
            holder.tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
            holder.pbPercent = (ProgressBar) convertView.findViewById(R.id.pbPercent);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    /**
     * Subclasses look up the item for position themselves, for example through getItem, and write
     * it into the holder's views.
     */
    public abstract void setData(int position,AccountViewHolder holder) ;


    public class AccountViewHolder {
        public TextView tvTag, tvSpend, tvPercent;
        public ProgressBar pbPercent;
    }

}
