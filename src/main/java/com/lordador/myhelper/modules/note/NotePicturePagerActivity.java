package com.lordador.myhelper.modules.note;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.modules.base.BaseHomeActivity;
import com.lordador.myhelper.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * Pages through a note's pictures, starting at "current"; the title reads "i/n".
 */
public class NotePicturePagerActivity extends BaseHomeActivity {

	private ArrayList<String> paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_note_scan);
		int current = getIntent().getExtras().getInt("current");
		// The paths are the first element of the list under the key with a trailing space.
		ArrayList list = getIntent().getExtras().getParcelableArrayList("key_list_data ");
		paths = (ArrayList<String>) list.get(0);

		ViewPager vpNote = (ViewPager) findViewById(R.id.vpNote);
		vpNote.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int size = DeviceUtil.getDeviceWidth();
				iv.setImageBitmap(XUtil.decodeSampledBitmapFromFile(paths.get(position), size, size));
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vpNote.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		vpNote.setCurrentItem(current);
		showTitle(current);
	}

	private void showTitle(int position) {
		actionBar.setTitle((position + 1) + "/" + paths.size());
	}
}
