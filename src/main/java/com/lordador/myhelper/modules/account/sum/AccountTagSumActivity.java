/*
 * Adds up expense records per tag between two chosen dates, shows each tag's share as a percentage
 * and a progress bar, and opens AccountDetailsActivity for a tapped tag. On each onResume, getData
 * loads the distinct tags, builds a fresh adapter and calls initDay. initDay takes the day count
 * and label from the two date TextViews and runs calDate. calDate queries each tag's records
 * inside [min, max] and keeps them in tagSpend. It turns them into sorted AccountTagSumData rows,
 * adds up totalSum and refreshes the header. Picking a date moves min or max and runs initDay
 * again. At first min and max cover the whole of today.
 */
package com.lordador.myhelper.modules.account.sum;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.view.TvView;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.global.SharedApplication;
import com.lordador.myhelper.modules.account.adapter.AccountTagSumAdapter;
import com.lordador.myhelper.modules.account.data.AccountTagSumData;
import com.lordador.myhelper.modules.base.BaseActivity;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.ViewUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按标签统计
 *
 */
public class AccountTagSumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lvDay;
    private LinearLayout llSumView;
    private TextView tvDay1;
    private TextView tvDay2;
    private TvView tvView;// 汇总信息
    /**
     * Start of the range in epoch milliseconds: midnight of the first chosen day.
     */
    private long min;
    /**
     * End of the range in epoch milliseconds, inclusive: the last millisecond of the second chosen
     * day.
     */
    private long max;
    private int diffDay;
    private Activity ctx;
    private String dateStr;
    private AccountTagSumAdapter adapter;
    /**
     * Sum of all tag spends; the denominator for each row's percentage.
     */
    private double totalSum;
    private ArrayList<AccountTagSumData> datas;
    private RuntimeExceptionDao<AccountData, Integer> dao = null;
    /**
     * Tag mapped to its records in the range, kept so a tapped row can pass that tag's records to
     * the details screen.
     */
    private Map<String, ArrayList<AccountData>> tagSpend = null;
    private ArrayList<String> tags;
    /**
     * Created the first time getHelper is called, then reused.
     */
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("分类统计");
        setContentView(R.layout.ac_account_day);
        ctx = this;
        initViews();
    }

    private void initViews() {
        lvDay = (ListView) findViewById(R.id.lvDay);
        llSumView = (LinearLayout) findViewById(R.id.llSumView);
        tvDay1 = (TextView) findViewById(R.id.tvDay1);
        tvDay2 = (TextView) findViewById(R.id.tvDay2);
        tvDay1.setOnClickListener(this);
        tvDay2.setOnClickListener(this);
        lvDay.setOnItemClickListener(this);

        tvView = new TvView(ctx);
        llSumView.addView(tvView);
        String defaultDate = TimeUtils.getDateYDM();//日期
        tvDay1.setText(defaultDate);
        tvDay2.setText(defaultDate);

        min = TimeUtils.getDayStart();//当天起始
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, so adding it and subtracting 1 gives 23:59:59.999
        // of the same day; the product fits in an int.
        max = TimeUtils.getDayStart() + 24 * 60 * 60 * 1000 - 1;//当天结束
    }

    private void initTagData() {
        try {
            if (dao == null) {
                dao = getHelper().getAccountDataDao();
            }
            tags = new ArrayList<String>();
            QueryBuilder<AccountData, Integer> builder = dao.queryBuilder();
            // Only the tag column is selected with distinct, so each returned AccountData carries
            // just a tag and tags gets each tag once.
            builder.selectColumns("tag").distinct();
            builder.orderBy("time", false);
            List<AccountData> list = dao.query(builder.prepare());
            if (StrUtil.listNotNull(list)) {
                for (AccountData accountData : list) {
                    tags.add(accountData.getTag());
                }
            }
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
    }


    private void initSum() {
        double sum = 0;
        for (AccountTagSumData data : datas) {
            sum = sum + data.getSpend();
        }

        // Example: 3 days with 90 spent shows "3天,支出: ¥90日均: ¥30".
        tvView.getTv1().setText(diffDay + "天," + "支出: ¥" + new DecimalFormat("##.##").format(sum)
                + "日均: ¥" + new DecimalFormat("##.##").format(sum / diffDay));
        ViewUtils.showViews(ctx, R.id.tv1);
    }

    @Override
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @SuppressWarnings("unchecked")
    private void calDate() {
        try {
            if (dao == null) {
                dao = getHelper().getAccountDataDao();
            }

            tagSpend = new HashMap<>();
            QueryBuilder<AccountData, Integer> builder = dao.queryBuilder();//builder 相当于 'select xxx from accountData'

            // One query per tag: records with that tag, time between min and max, and type 1.
            if (StrUtil.listNotNull(tags)) {
                for (int i = 0; i < tags.size(); i++) {
                    // 该标签在时间范围内的支出
                    builder.where().eq("tag", tags.get(i)).and().between("time", min + "",
                            max + "").and().eq("type", 1);

                    ArrayList<AccountData> list = (ArrayList<AccountData>) dao.query(builder.prepare());
                    tagSpend.put(tags.get(i), list);
                }
            }

            datas = new ArrayList<AccountTagSumData>();
            totalSum = 0;

            // Each tag's amounts are added as a float, so every partial sum is rounded to float
            // precision before it goes into totalSum.
            Set<String> key = tagSpend.keySet();
            for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                String tag = it.next();
                float sum = 0;
                for (AccountData data : tagSpend.get(tag)) {
                    sum = (float) (sum + data.getMoney());
                }
                AccountTagSumData data = new AccountTagSumData();
                data.setTag(tag);
                data.setSpend(sum);
                totalSum = totalSum + sum;
                datas.add(data);
            }
            // 排序
            Collections.sort(datas);

            // Needs the adapter, which getData creates before it calls initDay.
            adapter.setItems(datas);
            initSum();
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }

    }

    private void getData() {
        initTagData();
        // A new adapter on each getData; its setData reads the datas field by position, so
        // calDate's fresh list reaches it through setItems.
        adapter = new AccountTagSumAdapter(ctx) {
            @Override
            public void setData(int position, AccountViewHolder holder) {
                AccountTagSumData data = datas.get(position);// 获取对应位置的当前数据::一定要写在setData方法里面
                holder.tvTag.setText(data.getTag());
                holder.tvSpend.setText(String.valueOf(data.getSpend()));
                // The percentage is spend * 100 / totalSum cut down to an int, e.g. 30 of 90 gives
                // 33%. A spend of 0 gives 0 without dividing.
                holder.tvPercent.setText(String.valueOf(new DecimalFormat("##")
                        .format(data.getSpend() > 0 ? (int) (data.getSpend() * 100 / totalSum) : 0)) + "%");
                holder.pbPercent.setProgress(data.getSpend() > 0 ? (int) (data.getSpend() * 100 / totalSum)
                        : 0);
            }
        };
        // 设置数据的适配器
        lvDay.setAdapter(adapter);
        // Runs after the adapter is set, because calDate ends with adapter.setItems.
        initDay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDay1:
                dateChooseDialog(tvDay1);
                break;
            case R.id.tvDay2:
                dateChooseDialog(tvDay2);
                break;

            default:
                break;
        }
    }

    /**
     * 设置对话选择框
     *
     * @param tvDate 日期本身
     */
    private void dateChooseDialog(final TextView tvDate) {
        Calendar cal = Calendar.getInstance();
        // 防止第一次选择的时候的默认值
        int year;
        int month;
        int day;
        // Parses the current year-month-day text back into the picker's start values. Month is
        // reduced by 1 because Calendar and DatePicker months start at 0, so text ending in "-3-5"
        // opens on month index 2, day 5.
        String dateText = tvDate.getText().toString();
        if (StrUtil.notEmptyOrNull(dateText)
                && dateText.contains("-")) {
            String[] dateParts = dateText.split("-");
            year = Integer.parseInt(dateParts[0]);
            month = Integer.parseInt(dateParts[1]) - 1;
            day = Integer.parseInt(dateParts[2]);
        } else {
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DATE);
        }
        //时间选择器对话框
        DatePickerDialog datePickerDialog = new DatePickerDialog(ctx,
                new DatePickerDialog.OnDateSetListener() {
                    /**
                     * params：view：该事件关联的组件
                     * params:year：用户选择的年份
                     * params:monthOfYear:用户选择的月份
                     * params:dayOfMonth:用户选择的日
                     */
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Written without zero padding and with month + 1 so it reads 1 to 12;
                        // this is the format parsed above and by TimeUtils.diffDays.
                        tvDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        if (tvDate == tvDay1 || tvDate == tvDay2) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, year);//年
                            cal.set(Calendar.MONTH, monthOfYear);//月份从0开始,不需要加一
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);//日
                            // 时分秒清零,得到当天凌晨
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            // The first view moves the start of the range to midnight of the
                            // picked day; the second moves the end to the last millisecond of its
                            // day.
                            if (tvDate == tvDay1) {
                                min = cal.getTimeInMillis();//把min的时间改成了当天的凌晨起始时间
                            } else if (tvDate == tvDay2) {
                                max = cal.getTimeInMillis() + 24 * 60 * 60 * 1000 - 1;//当天结束
                            }
                            // Recomputes the day count and label and queries again for the new
                            // range.
                            initDay();
                        }
                    }
                }, year, month, day);
        datePickerDialog.setTitle("设置日期");
        datePickerDialog.show();
    }

    private void initDay() {
        // The day count comes from the two displayed texts, not from min and max.
        diffDay = TimeUtils.diffDays(tvDay1.getText()
                .toString(), tvDay2.getText().toString());
        dateStr = tvDay1.getText().toString() + "到"
                + tvDay2.getText().toString();
        calDate();
    }

    @Override
    public void onResume() {
        // Reloads tags, adapter and totals each time the screen comes back, so changes made in the
        // details screen show here.
        super.onResume();
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header count, as in the details screen, to get the index into datas.
        int curPosition = position - lvDay.getHeaderViewsCount();// 注意,这个数字要考虑到header列表
        Intent intent = new Intent(ctx, AccountDetailsActivity.class);
        ArrayList list = new ArrayList();
        // The tapped tag's records go as element 0 of the list extra, which the details screen
        // reads back.
        list.add(tagSpend.get(datas.get(curPosition).getTag()));
        intent.putExtra("dateStr", dateStr);
        intent.putExtra("diffDay", diffDay);
        // min, max and accountTag let the details screen query the same range and tag again, so
        // its own edits show when it reloads.
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("accountTag", datas.get(curPosition).getTag());
        intent.putExtra("tag", datas.get(position).getTag());
        intent.putParcelableArrayListExtra("key_list_data ", list);
        startActivity(intent);
    }
}
