package com.lordador.myhelper.modules.weather;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.lordador.myhelper.R;
import com.lordador.myhelper.utils.sp.StatedPerference;

/**
 * 选城市:列出city_names,选中的城市代号存为天气的请求路径
 */
public class SelectCtiyActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_city);
		getSupportActionBar().setTitle("选择城市");
		final String[] tags = getResources().getStringArray(R.array.city_tags);
		ListView lvCity = (ListView) findViewById(R.id.lvCity);
		lvCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.city_names)));
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StatedPerference.setCityTag(tags[position]);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
