package com.lordador.myhelper.modules.picture;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.data.base.PictureData;
import com.lordador.myhelper.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * 翻看相册里的图片与描述,从"current"那张开始
 */
public class PicturePagerActivity extends SherlockFragmentActivity {

	private ArrayList<PictureData> datas;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_picture_pager);
		getSupportActionBar().setTitle("相册");
		// "key_list_data " holds one element: the picture list itself
		ArrayList<?> list = (ArrayList<?>) getIntent().getExtras().get("key_list_data ");
		datas = (ArrayList<PictureData>) list.get(0);

		ViewPager vpPicture = (ViewPager) findViewById(R.id.vpPicture);
		vpPicture.setAdapter(new PicturePagerAdapter());
		vpPicture.setCurrentItem(getIntent().getIntExtra("current", 0));
	}

	class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PictureData data = datas.get(position);
			View page = LayoutInflater.from(PicturePagerActivity.this).inflate(R.layout.cell_picture_page, container, false);
			int width = DeviceUtil.getDeviceWidth();
			((ImageView) page.findViewById(R.id.ivPicture)).setImageBitmap(XUtil.decodeSampledBitmapFromFile(data.getPath(), width, width));
			((TextView) page.findViewById(R.id.tvDescribe)).setText(data.getDescribe());
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
