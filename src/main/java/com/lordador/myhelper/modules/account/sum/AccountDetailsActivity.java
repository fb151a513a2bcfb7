/*
 * Shows the expense records of one tag over a date range, with a header giving the total and the
 * daily average, and lets the user edit a record by tapping it, delete it from a long-press menu,
 * or add a new one from the action bar. getData reads the intent extras, takes the first element
 * of the list extra as the records, and replaces them with a database query when a "max" extra is
 * present. initSum then fills the header from those records. The adapter draws rows straight from
 * the shared datas field. curPosition is set by the click handlers and then read by delAccount and
 * editAccount, and coming back from the add/edit screen calls getData again.
 */
package com.lordador.myhelper.modules.account.sum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.lordador.androidutils.component.quickaction.ActionItem;
import com.lordador.androidutils.component.quickaction.QuickAction;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.pullrefresh.PullToRefreshListView;
import com.lordador.myhelper.component.view.TvView;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.modules.account.AccountAddActivity;
import com.lordador.myhelper.modules.base.BaseActivity;
import com.lordador.myhelper.modules.view.adapter.AccountAdapter;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.ViewUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 详细的账目activity
 *
 */
public class AccountDetailsActivity extends BaseActivity {
    private Activity mActivity;
    protected ListView lvBase;
    protected PullToRefreshListView plListView;
    private AccountAdapter mAdapter;
    /**
     * Records behind the rows; the adapter's setData reads this field by position, so getData and
     * delAccount hand each new state of it to mAdapter.setItems.
     */
    private ArrayList<AccountData> datas = null;
    private TvView tvView;// 列表头部的汇总信息
    private TextView tvNull;
    private QuickAction quickAction;
    /**
     * Index into datas of the row last tapped or long-pressed, already shifted past the header
     * view.
     */
    private int curPosition;
    /**
     * Raw list extra from the caller; only its element 0 is read.
     */
    private ArrayList list;
    private String dateStr = "";
    /**
     * Day count shown in the header and used as the divisor for the daily average.
     */
    private int diffDay = 0;
    /**
     * Read from the intent in getData and used as the action bar title.
     */
    private String tag;

    /**
     * Builds a vertical popup with a single delete item of id 1; the long-press handler sets
     * curPosition before showing it, so delAccount acts on the pressed row.
     */
    public void initQuiclAction() {
        final ActionItem delItem = new ActionItem(1, "删除");
        quickAction = new QuickAction(mActivity, QuickAction.VERTICAL);
        quickAction.addActionItem(delItem);
        // 设置监听器
        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    public void onItemClick(QuickAction source, int pos,
                                            int actionId) {
                        switch (actionId) {
                            case 1:
                                delAccount();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 删除账目
     */
    private void delAccount() {
        try {
            RuntimeExceptionDao<AccountData, Integer> simpleDao = getHelper().getAccountDataDao();
            AccountData data = datas.get(curPosition);
            if (data != null) {
                // Deletes by id in the database first, then removes the same index from datas so
                // the shown list matches without a new query.
                simpleDao.deleteById(data.getId());
                L.toastShort("已删除");
                datas.remove(curPosition);
                // When the last row is removed, the list is loaded again (from the database when
                // the caller gave its range).
                if (StrUtil.listNotNull(datas)) {
                    mAdapter.setItems(datas);
                } else {
                    getData();
                }
            }
        } catch (Exception e) {
            // An index that is out of range in datas.get ends up here as well.
            CheckedExceptionHandler.handleException(e);
        }
    }

    /**
     * 修改/查看账目
     */
    private void editAccount() {
        try {
            AccountData data = datas.get(curPosition);
            if (data != null) {
                Intent newIntent = new Intent(mActivity,AccountAddActivity.class);
                // The record goes as the "basedata" extra; request code 100 leads to
                // onActivityResult, which reloads whatever the code or result.
                newIntent.putExtra("basedata", data);
                startActivityForResult(newIntent,100);
            }
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list_account_sum);
        mActivity = this;
        plListView = (PullToRefreshListView) findViewById(R.id.lvBase);
        lvBase = plListView.getRefreshableView();

        tvView = new TvView(mActivity);
        // The header is added before the adapter is set, and the click handlers subtract the
        // header count. Example: with one header, tapping the first record gives position 1, so
        // curPosition is 0.
        lvBase.addHeaderView(tvView);
        datas = new ArrayList<AccountData>();
        mAdapter = new AccountAdapter(mActivity) {
            @Override
            public void setData(int position, AccountViewHolder holder) {
                AccountData data = datas.get(position);// 获取对应位置的当前数据::一定要写在setData方法里面
                // "##.##" prints at most two decimals and drops trailing zeros, so 12.50 shows as
                // "12.5" and 3.0 as "3".
                DecimalFormat df = new DecimalFormat("##.##");
                holder.tvMoneny.setText(String.valueOf(df.format(data.getMoney())));

                if (StrUtil.notEmptyOrNull(data.getTag())) {
                    holder.tvTag.setVisibility(View.VISIBLE);
                    holder.tvTag.setText(data.getTag());
                } else {
                    holder.tvTag.setVisibility(View.GONE);
                }
                if (StrUtil.notEmptyOrNull(data.getRemark())) {
                    holder.tvRemark.setVisibility(View.VISIBLE);
                    holder.tvRemark.setText(data.getRemark());
                } else
                    holder.tvRemark.setVisibility(View.GONE);
                if (data.getTime() != null) {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    // The stored time is epoch milliseconds, wrapped in a Date for display.
                    holder.tvTime.setText(TimeUtils.getChineseDate(new Date(data.getTime())));
                } else {
                    holder.tvTime.setVisibility(View.GONE);
                }

            }
        };
        mAdapter.setItems(datas);
        plListView.setAdapter(mAdapter);

        initQuiclAction();// 快捷动作
        lvBase.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                curPosition = position - lvBase.getHeaderViewsCount();// 注意,这个数字要考虑到header列表
                quickAction.show(view);
                // Returning true consumes the long press, so releasing it opens no edit screen.
                return true;
            }
        });
        plListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        curPosition = position - lvBase.getHeaderViewsCount();// 注意,这个数字要考虑到header列表
                        editAccount();
                    }
                });
        // Order matters: initListView creates tvNull before getData sets it as the empty view, and
        // getData reads tag before initTitle puts it in the action bar.
        this.initListView();
        this.getData();// 加载数据
        initTitle();
    }

    private void initTitle() {
        getSupportActionBar().setTitle(tag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected matches on this title string, so both places must change together.
        MenuItem item = menu.add("add");
        item.setIcon(R.drawable.add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);//始终显示在操作栏上
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getTitle().equals("add")) {
            // Opens the add screen with no record extra, with the same request code 100 so the
            // list reloads on return.
            Intent newIntent = new Intent(mActivity,AccountAddActivity.class);
            startActivityForResult(newIntent,100);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    /*
     * 初始化列表的空视图,并关闭下拉刷新与加载更多
     */
    public void initListView() {
        // tvNull is only attached as the list's empty view in getData.
        tvNull = new TextView(mActivity);
        tvNull.setGravity(Gravity.CENTER);
        tvNull.setText("无内容,赶紧记账吧~");
        plListView.setPullToRefreshEnabled(false);// 设置下拉刷新
        plListView.setmListLoadMore(false);// 设置是否可以下拉加载
    }

    @SuppressWarnings("unchecked")
    private void getData() {
        // The extras are read again on each call, so every reload uses the caller's range, day
        // count and title.
        list = getIntent().getIntegerArrayListExtra("key_list_data ");
        dateStr = getIntent().getExtras().getString("dateStr");
        diffDay = getIntent().getExtras().getInt("diffDay");
        tag = getIntent().getExtras().getString("tag");
        datas = new ArrayList<>();
        // datas becomes element 0 of the list extra, which is the caller's record list for this
        // tag.
        datas = (ArrayList) list.get(0);
        // A caller that gives the time range (and tag) has the list read from the database, so
        // edits, additions and deletions made from this screen show on every reload.
        if (getIntent().hasExtra("max")) {
            try {
                RuntimeExceptionDao<AccountData, Integer> simpleDao = getHelper().getAccountDataDao();
                QueryBuilder<AccountData, Integer> builder = simpleDao.queryBuilder();
                // BETWEEN includes both ends, so a max at the last millisecond of a day keeps that
                // day's records. The type 1 filter is the same one the caller uses.
                Where<AccountData, Integer> where = builder.where().between("time", new SelectArg(getIntent().getLongExtra("min", 0)),
                        new SelectArg(getIntent().getLongExtra("max", 0))).and().eq("type", 1);
                // The tag filter is added only when the caller sent accountTag; SelectArg binds
                // the values as query arguments.
                if (getIntent().hasExtra("accountTag")) {
                    where.and().eq("tag", new SelectArg(getIntent().getStringExtra("accountTag")));
                }
                // Rows come in ascending time order.
                datas = (ArrayList<AccountData>) simpleDao.query(builder.orderBy("time", true).prepare());
            } catch (Exception e) {
                CheckedExceptionHandler.handleException(e);
            }
        }
        initSum();
        mAdapter.setItems(datas);
        plListView.setEmptyView(tvNull);
    }

    private void initSum() {
        // Header values come from the current datas. Example: records of 30 and 12.5 over 2 days
        // show "支出: ¥42.5" and "日均: ¥21.25".
        tvView.getTv1().setText("日期:" + dateStr);
        tvView.getTv2().setText("天数:" + diffDay + "天");
        double sum = 0;
        for (AccountData data : datas) {
            sum = sum + data.getMoney();

        }
        tvView.getTv3().setText("支出: ¥" + new DecimalFormat("##.##").format(sum));
        tvView.getTv4().setText("日均: ¥" + new DecimalFormat("##.##").format(sum / diffDay));
        // Makes the four header TextViews visible once their text is set.
        ViewUtils.showViews(AccountDetailsActivity.this, R.id.tv1, R.id.tv2,
                R.id.tv3, R.id.tv4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return, including a cancelled edit, reloads the list.
        getData();
    }
}
