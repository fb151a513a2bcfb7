package com.lordador.myhelper.modules.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordador.androidutils.component.jazzyviewpager.CirclePageIndicator;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.newui.MainTabsPager;

/**
 * The guide shown on the first run, and again from the about screen ("is_from_about"), where its
 * last button only closes it.
 */
public class GuideViewPager extends Activity {

	private static final int[] COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFFF9800};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_guide);
		String[] texts = getResources().getStringArray(R.array.guide_pages);
		final View[] pages = new View[texts.length];
		for (int i = 0; i < texts.length; i++) {
			LinearLayout page = new LinearLayout(this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(COLORS[i % COLORS.length]);
			TextView tv = new TextView(this);
			tv.setText(texts[i]);
			tv.setTextSize(20);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(32, 32, 32, 32);
			page.addView(tv);
			if (i == texts.length - 1) {
				Button btnStart = new Button(this);
				btnStart.setText("开始使用");
				btnStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!getIntent().getBooleanExtra("is_from_about", false)) {
							startActivity(new Intent(GuideViewPager.this, MainTabsPager.class));
						}
						finish();
					}
				});
				page.addView(btnStart);
			}
			pages[i] = page;
		}
		ViewPager vpGuide = (ViewPager) findViewById(R.id.vpGuide);
		vpGuide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(vpGuide);
	}
}
