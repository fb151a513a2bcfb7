/*
 * Shows a list of tag strings as pages of four-column grids inside a JazzyViewPager with a circle
 * page indicator. The constructor inflates the layout, and initGV must then be called with the
 * tags to copy them and build the pages. currentPage holds the page the indicator last reported as
 * selected. A grid tap or long press combines it with the cell position to find the tag and passes
 * that tag to the subclass's setData or setItemLongClick. Each grid consumes move events, so drags
 * do not scroll the grid itself.
 */
package com.lordador.androidutils.component.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lordador.androidutils.component.jazzyviewpager.CirclePageIndicator;
import com.lordador.androidutils.component.jazzyviewpager.JazzyViewPager;
import com.lordador.myhelper.R;
import com.lordador.myhelper.global.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签
 * 
 * Tag grid split into pages of a ViewPager; subclasses decide what a tap or long press does.
 */
public abstract class TagGridView extends LinearLayout {
	private Context ctx;

	/**
	 * This index maps a grid cell position back to a tag index. It starts at 0 and is changed only
	 * by the indicator's page listener.
	 */
	private int currentPage = 0;
	// 标签列表
	private ArrayList<String> mTagKeys;

	private JazzyViewPager tagViewPager;
	private CirclePageIndicator indicator;
	private LinearLayout llTag;

	public TagGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		initView();
	}

	public TagGridView(Context ctx) {
		this(ctx, null);
	}

	public void initGV(ArrayList<String> tagList) {
		// The list is copied, so later changes to the caller's list do not change which tag a tap
		// returns. A null tagList throws here.
		this.mTagKeys = new ArrayList<String>();
		mTagKeys.addAll(tagList);
		initTagPage();
	}

	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		LinearLayout layout = new LinearLayout(ctx);

		// Because a parent is given, cell_tag is attached to the wrapper layout and the wrapper is
		// returned, so the lookups below search inside it.
		View view = inflater.inflate(R.layout.cell_tag, layout);
		if (view != null) {

			tagViewPager = (JazzyViewPager) view.findViewById(R.id.vpTag);
			indicator = (CirclePageIndicator) view
					.findViewById(R.id.indicator);
			llTag = (LinearLayout) view.findViewById(R.id.llTag);
		}

		addView(layout);
	}

	private void initTagPage() {

		List<View> pages = new ArrayList<View>();
		// One page per TAG_PAGE_NUM tags, rounded up: 17 tags give 3 pages, and an empty list gives
		// no pages.
		for (int i = 0; i < Math.ceil(mTagKeys.size() / (double) GlobalConstants.TAG_PAGE_NUM); i++) {
			pages.add(getGridView(i));
		}

		PageAdeapter adapter = new PageAdeapter(pages, tagViewPager);
		tagViewPager.setAdapter(adapter);
		// On the first call this is page 0. If initGV runs again, it restores the last selected
		// page.
		tagViewPager.setCurrentItem(currentPage);
		tagViewPager.setTransitionEffect(GlobalConstants.mEffects[0]);

		indicator.setViewPager(tagViewPager);

		adapter.notifyDataSetChanged();
		// The listener is set on the indicator, and currentPage changes only here, so taps map
		// against the page the indicator reports.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Builds the grid for page i. TagAdapter receives the page number and the full tag list, not a
	 * slice of it.
	 */
	public GridView getGridView(int i) {
		GridView gv = new GridView(ctx);
		gv.setNumColumns(4);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(10);
		gv.setVerticalSpacing(10);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		TagAdapter adapter = new TagAdapter(ctx, i, mTagKeys);

		gv.setAdapter(adapter);
		// The touch listener consumes drags so the grid cannot scroll its cells.
		gv.setOnTouchListener(forbidScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index uses currentPage rather than i. For example, position 3 on page 2
				// gives 2 * TAG_PAGE_NUM + 3.
				int index = currentPage * GlobalConstants.TAG_PAGE_NUM
						+ position;
				// A position that maps past the last tag is ignored, as can happen on a partly
				// filled last page.
				if (index < mTagKeys.size()) {
					String tag = mTagKeys.get(index);
					setData(tag);
				}
			}
		});

		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index = currentPage * GlobalConstants.TAG_PAGE_NUM
						+ position;
				if (index < mTagKeys.size())
					setItemLongClick(mTagKeys.get(index));

				// Returning false reports the long press as not consumed, so the item click
				// listener can still run when the finger lifts.
				return false;
			}
		});
		return gv;
	}

	private OnTouchListener forbidScroll() {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE keeps drags from reaching the GridView. Down and up still
				// pass through, so taps and long presses keep working.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {// 禁止滑动
					return true;
				}
				return false;
			}
		};
	}

	public LinearLayout getLlTag() {
		return llTag;
	}

	/**
	 * Receives the tag of the tapped cell.
	 */
	public abstract void setData(String tag);

	/**
	 * Receives the tag of the long-pressed cell.
	 */
	public abstract void setItemLongClick(String tag);
}
