/*
 * Shows spending over about the last half year as six bars, one per 30-day block, and opens
 * AccountDetailsActivity for a tapped block. onCreateView wires the bar click listener and then
 * calls getData. getData queries type 1 records for each block through an ORMLite DAO, fills
 * monthSpend and points, and sets the title. The click handler reads monthSpend and min, so it
 * relies on getData having run. The database helper is fetched lazily and released in onDestroy.
 */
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

public class BarYearFragment extends Fragment {

	private BarGraph barGraph;
	private TextView tvTitle;
	private RuntimeExceptionDao<AccountData, Integer> dao = null;
	/**
	 * Maps each block index from 0 to 5 to that block's records in ascending time order. The keys
	 * match the bar indexes that the click listener receives.
	 */
	private Map<Integer, ArrayList<AccountData>> monthSpend = null;

	private ArrayList<Bar> points;
	private long max;
	private long min;
	private DatabaseHelper databaseHelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bargraph, container, false);
		assert view != null;
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		barGraph = (BarGraph) view.findViewById(R.id.bargraph);
		barGraph.setOnBarClickedListener(new BarGraph.OnBarClickedListener() {

			@Override
			public void onClick(int index) {
				if (monthSpend != null) {
					ArrayList<AccountData> datas = monthSpend.get(index);
					if (StrUtil.listNotNull(datas)) {
						Intent i = new Intent(getActivity(), AccountDetailsActivity.class);
						ArrayList wrappedList = new ArrayList();
						wrappedList.add(datas);
						// The records are sorted by time, so the first and last entries give the
						// earliest and latest spending dates in the block.
						i.putExtra("dateStr", TimeUtils.getMD(new Date(datas.get(0).getTime())) + "-" + TimeUtils.getMD(new Date(datas.get(datas.size() - 1).getTime())));
						i.putExtra("diffDay", 30);
						// These bounds are the same ones getData queried for this index, so the
						// details screen covers the tapped block. For index 0 that is min to min +
						// 30 days.
						i.putExtra("min", min + index * 30 * DateUtils.DAY_IN_MILLIS);
						i.putExtra("max", min + (index + 1) * 30 * DateUtils.DAY_IN_MILLIS);
						i.putExtra("tag", TimeUtils.getMD(new Date(datas.get(0).getTime())) + "-" + TimeUtils.getMD(new Date(datas.get(datas.size() - 1).getTime())) + "支出情况");
						i.putParcelableArrayListExtra("key_list_data ", wrappedList);
						startActivity(i);
					}
				}
			}
		});
		getData();
		return view;
	}

	/**
	 * Creates the helper once and keeps it until onDestroy releases it, so each helper obtained
	 * here is matched by one releaseHelper call.
	 */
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
	 * 获取近半年的支出情况
	 */
	@SuppressWarnings("unchecked")
	private void getData() {
		// max is the last millisecond of today and min is 180 days earlier, so the six 30-day
		// blocks end exactly at max.
		max = TimeUtils.getDayStart() + DateUtils.DAY_IN_MILLIS - 1;
		min = max - DateUtils.DAY_IN_MILLIS * 30 * 6;
		try {
			if (dao == null) {
				dao = getHelper().getAccountDataDao();
			}
			monthSpend = new HashMap<Integer, ArrayList<AccountData>>();
			QueryBuilder<AccountData, Integer> builder = dao.queryBuilder();
			for (int i = 0; i < 6; i++) {
				// Block i runs from min + 30i days to min + 30(i+1) days. So i = 0 is the oldest
				// block and i = 5 ends at max.
				builder.where().between("time", "" + (min + i * 30 * DateUtils.DAY_IN_MILLIS), "" + (min + (i + 1) * 30 * DateUtils.DAY_IN_MILLIS)).and().eq("type", 1);
				builder.orderBy("time", true);
				ArrayList<AccountData> list = (ArrayList<AccountData>) dao.query(builder.prepare());
				monthSpend.put(i, list);
			}

			points = new ArrayList<Bar>();
			double totalSum = 0;
			// months counts the blocks that have spending, so the monthly average ignores empty
			// months; with every block empty the average is 0.
			int months = 0;
			for (int i = 0; i < 6; i++) {
				Bar point = new Bar();
				point.setColor(StrUtil.randomRGB());
				// Each bar is labeled with the start date of its block.
				point.setName(TimeUtils.getMD(new Date(min + i * 30 * DateUtils.DAY_IN_MILLIS)));
				double sum = 0;
				for (AccountData accountData : monthSpend.get(i)) {
					sum += accountData.getMoney();
				}
				if (sum > 0)
					months++;
				totalSum += sum;
				// The bar height drops any fraction, so 99.9 spent shows as 99. totalSum keeps the
				// exact amount.
				point.setValue((int) sum);
				points.add(point);
			}
			// The average shows at most two decimals. For example, 300 spent across two non-empty
			// blocks gives 150.
			tvTitle.setText("近半年消费合计:¥" + totalSum + " 月均:¥" + new DecimalFormat("##.##").format((months > 0 ? totalSum / months : 0)));
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}

		assert barGraph != null;
		barGraph.setBars(points);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
