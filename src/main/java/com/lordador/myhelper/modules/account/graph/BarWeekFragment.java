package com.lordador.myhelper.modules.account.graph;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.androidutils.component.simplegrap.Bar;
import com.lordador.androidutils.component.simplegrap.BarGraph;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.global.SharedApplication;
import com.lordador.myhelper.modules.account.sum.AccountDetailsActivity;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BarWeekFragment extends Fragment {

	private BarGraph barGraph;
	private TextView tvTitle;
	private RuntimeExceptionDao<AccountData, Integer> dao = null;
	private Map<Integer, ArrayList<AccountData>> daySpend = null;

	private ArrayList<Bar> points;
	private long max;
	private long min;
	private DatabaseHelper databaseHelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bargraph, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		barGraph = (BarGraph) view.findViewById(R.id.bargraph);
		barGraph.setOnBarClickedListener(new BarGraph.OnBarClickedListener() {

			@Override
			public void onClick(int index) {
				if (daySpend != null) {
					// index is the bar position, which matches the key used when daySpend was
					// filled.
					ArrayList<AccountData> datas = daySpend.get(index);
					if (StrUtil.listNotNull(datas)) {
						Intent i = new Intent(getActivity(), AccountDetailsActivity.class);
						// The day's list is wrapped as the single element of an outer list; note
						// the extra key includes a trailing space.
						ArrayList wrappedList = new ArrayList();
						wrappedList.add(datas);
						i.putExtra("dateStr", TimeUtils.getMD(new Date(datas.get(0).getTime())));
						i.putExtra("diffDay", 1);
						i.putExtra("min", min + index * DateUtils.DAY_IN_MILLIS - DateUtils.DAY_IN_MILLIS + 1);
						i.putExtra("max", min + index * DateUtils.DAY_IN_MILLIS);
						i.putExtra("tag", TimeUtils.getMD(new Date(datas.get(0).getTime())) + "支出情况");
						i.putParcelableArrayListExtra("key_list_data ", wrappedList);
						startActivity(i);
					}
				}
			}
		});
		getData();
		return view;
	}

	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	/**
	 * 获取近七日的支出情况
	 */
	@SuppressWarnings("unchecked")
	private void getData() {
		// max is the last millisecond of today.
		max = TimeUtils.getDayStart() + DateUtils.DAY_IN_MILLIS - 1;
		// 518400000 ms is six days, so min is the last millisecond of the day six days before
		// today.
		min = max - 518400000;
		try {
			if (dao == null) {
				dao = getHelper().getAccountDataDao();
			}
			daySpend = new HashMap<Integer, ArrayList<AccountData>>();
			QueryBuilder<AccountData, Integer> builder = dao.queryBuilder();
			for (int i = 0; i < 7; i++) {
				// Bucket i spans the whole day that ends at min + i days. With i = 0 that is the
				// day six days ago, and with i = 6 it is today. The same builder is reused and
				// where() is called again each pass.
				builder.where().between("time", "" + ((min + i * DateUtils.DAY_IN_MILLIS) - DateUtils.DAY_IN_MILLIS + 1), "" + (min + i * DateUtils.DAY_IN_MILLIS)).and().eq("type", 1);
				builder.orderBy("time", true);
				// Each day's entries of type 1 are kept sorted by time, so the click handler's
				// datas.get(0) is that day's earliest entry.
				ArrayList<AccountData> list = (ArrayList<AccountData>) dao.query(builder.prepare());
				daySpend.put(i, list);
			}

			points = new ArrayList<Bar>();
			double totalSum = 0;
			int days = 0;
			for (int i = 0; i < 7; i++) {
				Bar point = new Bar();
				point.setColor(StrUtil.randomRGB());
				point.setName(TimeUtils.getMD(new Date(min + i * DateUtils.DAY_IN_MILLIS)));
				double sum = 0;
				for (AccountData accountData : daySpend.get(i)) {
					sum += accountData.getMoney();
				}
				// days counts only the days with spending, so the daily average leaves out empty
				// days; with no spending at all the average is 0.
				if (sum > 0)
					days++;
				totalSum += sum;
				// Bar heights are truncated to whole units; the title uses the exact sum.
				point.setValue((int) sum);
				points.add(point);
			}
			tvTitle.setText("近七日总计花费:¥" + totalSum + " 日均:¥" + new DecimalFormat("##.##").format((days > 0 ? totalSum / days : 0)));
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}

		// If the query fails, points may still be null or hold earlier values when handed to the
		// graph.
		if (barGraph != null)
			barGraph.setBars(points);
	}
}
