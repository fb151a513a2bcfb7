package com.lordador.myhelper.modules.view.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.PictureData;

/**
 * Rows of PictureData; subclasses fill each row through setData.
 */
public abstract class PictureGridAdapter extends RowAdapter<PictureData, PictureGridAdapter.PictureGridHolder> {

    public PictureGridAdapter(Activity ctx) {
        super(ctx, R.layout.cell_gv_picture);
    }

    @Override
    protected PictureGridHolder createHolder(View row) {
        PictureGridHolder holder = new PictureGridHolder();
        holder.ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
        holder.tvDescribe = (TextView) row.findViewById(R.id.tvDescribe);
        return holder;
    }

    public class PictureGridHolder {
        public ImageView ivIcon;
        public TextView tvDescribe;
    }
}
