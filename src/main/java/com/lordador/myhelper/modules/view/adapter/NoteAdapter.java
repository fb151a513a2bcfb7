package com.lordador.myhelper.modules.view.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.NoteData;

/**
 * Rows of NoteData; subclasses fill each row through setData.
 */
public abstract class NoteAdapter extends RowAdapter<NoteData, NoteAdapter.NoteViewHolder> {

    public NoteAdapter(Activity ctx) {
        super(ctx, R.layout.cell_lv_note);
    }

    @Override
    protected NoteViewHolder createHolder(View row) {
        NoteViewHolder holder = new NoteViewHolder();
        holder.tvContent = (TextView) row.findViewById(R.id.tvContent);
        holder.tvTag = (TextView) row.findViewById(R.id.tvTag);
        holder.tvTime = (TextView) row.findViewById(R.id.tvTime);
        return holder;
    }

    public class NoteViewHolder {
        public TextView tvContent, tvTag, tvTime;
    }
}
