/*
 * Builds a page view for one note by inflating the view_note layout into a full-size LinearLayout
 * child of this RelativeLayout. The constructor looks up its text, grid and voice views once.
 * Callers fill those views through the getters; the setters replace only the stored reference, not
 * the view shown in the layout.
 */
package com.lordador.myhelper.modules.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordador.myhelper.R;

public class NoteView extends RelativeLayout{

    private LayoutInflater mInflater;
    private LinearLayout llView;

    private TextView tvTime;

    private TextView tvContent;

    private TextView tvPage;

    private GridView gvPicture;

    private LinearLayout llPicture;

    private LinearLayout llVoice;

    private ImageView ivVoice;

    private TextView tvVoiceSecond;


    public NoteView(Context context) {
        // The one-argument constructor delegates with null attributes, which is how the pager
        // builds this view in code.
        this(context, null);
    }

    public NoteView(Context context, AttributeSet attrs ) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root parameters are dropped and replaced with
        // fill-parent ones before the view is added.
        llView = (LinearLayout) mInflater.inflate(R.layout.view_note, null);
        llView.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        addView(llView);

        // All lookups run against the inflated child; an id missing from the layout leaves the
        // matching field null.
        tvTime = (TextView)llView.findViewById(R.id.tvTime);
        tvContent = (TextView)llView.findViewById(R.id.tvContent);
        tvPage = (TextView)llView.findViewById(R.id.tvPage);
        gvPicture = (GridView)llView.findViewById(R.id.gvPicture);
        llPicture = (LinearLayout)llView.findViewById(R.id.llPicture);

        llVoice = (LinearLayout)llView.findViewById(R.id.llVoice);
        ivVoice = (ImageView)llView.findViewById(R.id.ivVoice);
        tvVoiceSecond = (TextView) llView.findViewById(R.id.tvVoiceSecond);
    }

    public LinearLayout getLlVoice() {
        return llVoice;
    }

    public ImageView getIvVoice() {
        return ivVoice;
    }

    public TextView getTvVoiceSecond() {
        return tvVoiceSecond;
    }

    public TextView getTvTime() {
        return tvTime;
    }

    /**
     * After this call getTvTime returns the given view, while the time view on screen stays
     * unchanged.
     */
    public void setTvTime(TextView tvTime) {
        this.tvTime = tvTime;
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public void setTvContent(TextView tvContent) {
        this.tvContent = tvContent;
    }

    public TextView getTvPage() {
        return tvPage;
    }

    public void setTvPage(TextView tvPage) {
        this.tvPage = tvPage;
    }

    public GridView getGvPicture() {
        return gvPicture;
    }

    public void setGvPicture(GridView gvPicture) {
        this.gvPicture = gvPicture;
    }

    public LinearLayout getLlPicture() {
        return llPicture;
    }

    public void setLlPicture(LinearLayout llPicture) {
        this.llPicture = llPicture;
    }
}
