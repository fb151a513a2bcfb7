/*
 * Shows the reminder list, loaded from the DayData table. The options menu picks a time range, a
 * repeating-only view or a text search, and each choice reloads the rows. Loads run in GetData on
 * a background thread, newest time first and paged by DB_PAGE_SIZE. Its onPostExecute replaces or
 * extends datas and hands the list to mAdapter, whose setData reads datas by position, so the two
 * must stay in step. A long press stores the row index in curPosition and opens a quick-action
 * menu for delete or edit, a tap edits directly, and returning from the add/edit screen reloads
 * the first page.
 */
package com.lordador.myhelper.modules.remind;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SearchViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lordador.androidutils.component.quickaction.ActionItem;
import com.lordador.androidutils.component.quickaction.QuickAction;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.pullrefresh.PullToRefreshBase;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.data.EnumData;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.global.GlobalConstants;
import com.lordador.myhelper.modules.remind.adapter.DayAdapter;
import com.lordador.myhelper.modules.view.base.BaseBottomFragment;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemindF extends BaseBottomFragment {

    /**
     * Set in onCreateView and used as the context for intents, the quick-action menu and the alarm
     * and service calls.
     */
    private Activity mActivity;
    private QuickAction quickAction;
    //当前被选中的Item
    private int curPosition;
    /**
     * Rows behind the list. The adapter's setData indexes this field directly, so every change is
     * followed by mAdapter.setItems with the same list. A first-page load replaces the list object
     * rather than clearing it.
     */
    private List<DayData> datas = null;
    private DayAdapter mAdapter;
    private TextView tvNull;

    /**
     * Created in onCreateView; GetData creates it again if it is still null when a load runs.
     */
    private RuntimeExceptionDao<DayData, Integer> dao = null;
    /**
     * True while the search box holds text. It stops paging on scroll and switches the empty-view
     * text to the no-results message.
     */
    private boolean bSearch = false;
    /**
     * When true, loads ignore min and max and select repeating entries by warn type instead.
     */
    private boolean bCycle = false;
    /**
     * Bounds in milliseconds for the time column. ORMLite between maps to SQL BETWEEN, which
     * includes both ends, so a row stamped exactly at max falls inside the range.
     */
    private long min, max;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Create the search view
        MenuItem item = menu.add("Search");
        item.setIcon(android.R.drawable.ic_menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The ids 1 to 6 given to these entries are the cases matched in onOptionsItemSelected, so
        // changing one means changing both.
        SubMenu sub = menu.addSubMenu("日期");
        sub.setIcon(R.drawable.calendar);

        sub.add(Menu.NONE, 1, Menu.NONE, "今天");

        sub.add(Menu.NONE, 2, Menu.NONE, "明天");
        sub.add(Menu.NONE, 3, Menu.NONE, "即将");
        sub.add(Menu.NONE, 4, Menu.NONE, "往后");
        sub.add(Menu.NONE, 5, Menu.NONE, "周期");
        sub.add(Menu.NONE, 6, Menu.NONE, "历史");

        sub.getItem().setShowAsAction(
                MenuItem.SHOW_AS_ACTION_WITH_TEXT
                        | MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add("add").setIcon(R.drawable.add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        SherlockFragmentActivity activity = (SherlockFragmentActivity) this.getActivity();
        View searchView = SearchViewCompat
                .newSearchView(activity.getSupportActionBar()
                        .getThemedContext());
        // SearchViewCompat can return null where no search view is available; the search item then
        // stays a plain icon with no action view.
        if (searchView != null) {
            SearchViewCompat.setOnQueryTextListener(searchView,
                    new SearchViewCompat.OnQueryTextListenerCompat() {
                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Non-empty text runs a search at once on the UI thread, over title or
                            // content, with no paging and no time range or cycle filter. Clearing
                            // the text reloads the first page of the current range or cycle view.
                            if (StrUtil.notEmptyOrNull(newText)) {
                                bSearch = true;
                                try {
                                    QueryBuilder<DayData, Integer> builder = dao
                                            .queryBuilder();

                                    // The trimmed text is bound through SelectArg rather than
                                    // joined into the SQL, and wrapped in % so it matches
                                    // anywhere; for example, "pay" matches a title "repay rent".
                                    builder.where()
                                            .like("title",
                                                    new SelectArg("%" + newText.toString().trim() + "%"))
                                            .or()
                                            .like("content",
                                                    new SelectArg("%" + newText.toString().trim() + "%"));

                                    List<DayData> datas = dao.query(builder.prepare());
                                    L.i("SearchViewCompat:  " + datas);
                                    // The field must be assigned before setItems because the
                                    // adapter's setData reads rows from the field, not from the
                                    // list it is given.
                                    RemindF.this.datas = datas;
                                    mAdapter.setItems(RemindF.this.datas);
                                    loadComplete();

                                } catch (Exception e) {
                                    // On failure only the stack trace is printed, and the list
                                    // keeps showing its earlier rows.
                                    e.printStackTrace();
                                }
                            } else {
                                bSearch = false;
                                getData(true);
                            }

                            return true;
                        }
                    });
            item.setActionView(searchView);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add item is recognised by its title, not by an id. It then still passes through the
        // switch below.
        if (item.getTitle().equals("add")) {
            Intent newIntent = new Intent(mActivity, RemindAddActivity.class);
            this.startActivityForResult(newIntent, 100);
        }
        switch (item.getItemId()) {

            // Every range is counted from today's midnight as returned by TimeUtils.getDayStart.
            // Today runs from +0 to +86400000 ms (one day) and tomorrow from +1 to +2 days
            // (172800000 ms). Upcoming runs from +2 to +7 days (604800000 ms), later from +7 to
            // +365 days (31536000000 ms), and history from 0 up to today's start.
            case 1:
                min = TimeUtils.getDayStart();
                max = TimeUtils.getDayStart() + 86400000L;
                bCycle = false;
                getData(true);
                break;

            case 2:
                min = TimeUtils.getDayStart() + 86400000L;
                max = TimeUtils.getDayStart() + 172800000L;
                bCycle = false;
                getData(true);
                break;
            case 3:
                min = TimeUtils.getDayStart() + 172800000L;
                max = TimeUtils.getDayStart() + 604800000L;
                bCycle = false;
                getData(true);
                break;
            case 4:
                min = TimeUtils.getDayStart() + 604800000L;
                max = TimeUtils.getDayStart() + 31536000000L;
                bCycle = false;
                getData(true);
                break;
            // Cycle leaves min and max as they are, since GetData ignores them while bCycle is
            // true.
            case 5:
                bCycle = true;
                getData(true);
                break;
            case 6:
                min = 0;
                max = TimeUtils.getDayStart();
                bCycle = false;
                getData(true);
                break;

            default:
                break;
        }

        // Returns false in every case, including after a choice has been handled.
        return false;
    }

    /**
     * Builds the long-press menu once, with action id 1 for delete and 2 for edit. Both act on the
     * row that curPosition points to when the menu is shown.
     */
    public void initQuiclAction() {
        ActionItem delItem = new ActionItem(1, "删除");
        ActionItem updateItem = new ActionItem(2, "修改");
        quickAction = new QuickAction(mActivity, QuickAction.VERTICAL);

        quickAction.addActionItem(delItem);
        quickAction.addActionItem(updateItem);

        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(QuickAction source, int pos,
                                            int actionId) {

                        switch (actionId) {
                            case 1:
                                // When the delete confirmation setting is on, a dialog is shown
                                // and its positive button calls delDay.
                                if (StatedPerference.getDeleteShowDialog()) {
                                    DialogFragment newFragment = new XUtil.TwoAlertDialogFragment(
                                            R.drawable.icon_del, "删除") {

                                        @Override
                                        public void doPositiveClick() {
                                            delDay();
                                        }

                                        @Override
                                        public void doNegativeClick() {

                                        }
                                    };
                                    newFragment.show(getSherlockActivity()
                                                    .getSupportFragmentManager(),
                                            "dialog");
                                } else {
                                    delDay();
                                }

                                break;
                            case 2:
                                editDay();
                                break;
                        }

                    }

                });
    }

    /**
     * Opens the add screen with the chosen row passed as the basedata extra. Request code 100 is
     * shared with adding, and onActivityResult reloads on any result. An out-of-range curPosition
     * throws here and is passed to the handler.
     */
    protected void editDay() {
        try {
            DayData data = datas.get(curPosition);
            if (data != null) {
                Intent newIntent = new Intent(mActivity, RemindAddActivity.class);
                newIntent.putExtra("basedata", data);
                this.startActivityForResult(newIntent, 100);
            }
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
    }

    /**
     * Deletes the row at curPosition from the database and cancels its alarm through
     * RemindAddActivity.cancelRing. It then removes the row from datas in place rather than
     * reloading from the database.
     */
    private void delDay() {

        try {
            RuntimeExceptionDao<DayData, Integer> simpleDao = getHelper()
                    .getDayDataDao();
            DayData data = datas.get(curPosition);
            if (data != null) {
                simpleDao.deleteById(data.getId());
                RemindAddActivity.cancelRing(mActivity, data);
                L.toastShort("已删除");
                // Since curPosition is an int, this removes by index; it must come after the row
                // has been read and deleted.
                datas.remove(curPosition);
                mAdapter.setItems(datas);
                loadComplete();
            }
            // This runs whether or not a row was found, so the reminder service is called after
            // every delete attempt that does not throw.
            XUtil.callRemindService(mActivity);
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base fragment's onCreateView sets up view, plListView and lvBase, which are used
        // below.
        super.onCreateView(inflater, container, savedInstanceState);

        mActivity = this.getActivity();
        initTitle();
        // datas and dao must exist before the adapter is built and before the first load, since
        // both read them.
        datas = new ArrayList<DayData>();
        dao = getHelper().getDayDataDao();

        mAdapter = new DayAdapter(mActivity) {
            @Override
            public void setData(final int position, DayAdapter.ChekListViewHolder holder) {

                    // The position indexes the fragment's datas field, so datas must match what
                    // was last given to setItems.
                    DayData data = datas.get(position);
                    if (StrUtil.notEmptyOrNull(data.getTitle())) {
                        holder.tvContent.setVisibility(View.VISIBLE);
                        String title = data.getTitle();
                        holder.tvContent.setText(title);
                    } else {
                        holder.tvContent.setVisibility(View.GONE);
                    }
                    if (data.getTime() != null) {
                        holder.tvTime.setVisibility(View.VISIBLE);
                        holder.tvDate.setVisibility(View.VISIBLE);
                        String dayShow = "";
                        // Repeating types are drawn in black. The date column shows the time of
                        // day, the weekday, the day of the month or the date in the year,
                        // according to the type.
                        if (data.getWarnType() >= EnumData.DayWarnTypeEnum.WARN_EVERY_DAY
                                .getValue()
                                && data.getWarnType() <= EnumData.DayWarnTypeEnum.WARN_EVERY_YEAR
                                .getValue()) {
                            holder.tvTime.setTextColor(getResources().getColor(R.color.black));
                            holder.tvContent.setTextColor(getResources().getColor(R.color.black));
                            if (data.getWarnType() == EnumData.DayWarnTypeEnum.WARN_EVERY_DAY
                                    .getValue()) {
                                dayShow = "每天";
                                holder.tvDate
                                        .setText(TimeUtils
                                                .getTimeHS(new Date(data
                                                        .getTime())));
                            } else if (data.getWarnType() == EnumData.DayWarnTypeEnum.WARN_EVERY_WEEK
                                    .getValue()) {
                                dayShow = "每周";
                                holder.tvDate
                                        .setText(TimeUtils.getWeekDate(new Date(
                                                data.getTime())));
                            } else if (data.getWarnType() == EnumData.DayWarnTypeEnum.WARN_EVERY_MONTH
                                    .getValue()) {
                                dayShow = "每月";
                                holder.tvDate
                                        .setText(TimeUtils.getMonthDate(new Date(
                                                data.getTime())));
                            } else if (data.getWarnType() == EnumData.DayWarnTypeEnum.WARN_EVERY_YEAR
                                    .getValue()) {
                                dayShow = "每年";
                                holder.tvDate
                                        .setText(TimeUtils.getYearDate(new Date(
                                                data.getTime())));
                            }
                        } else {
                            // For one-off entries the time is formatted as a date string and
                            // parsed back, which drops the time of day, before the days from now
                            // are counted. For example, an entry two days ahead gives 2 and the
                            // label for the day after tomorrow, 5 gives "5天后", and -4 gives "4天前".
                            int diffDay = TimeUtils.diffNowDays(TimeUtils.dateStrToLong(TimeUtils
                                            .getDateYDM2(new Date(data
                                                    .getTime()))
                                    )

                            );
                            if (diffDay == -2) {
                                dayShow = "前天";
                            } else if (diffDay == -1) {
                                dayShow = "昨天";
                            } else if (diffDay == 0) {
                                dayShow = "今天";
                            } else if (diffDay == 1) {
                                dayShow = "明天";
                            } else if (diffDay == 2) {
                                dayShow = "后天";
                            } else if (diffDay == 3) {
                                dayShow = "大后天";
                            } else if (diffDay < 0) {
                                dayShow = String.valueOf(Math.abs(diffDay))
                                        + "天前";
                            } else {
                                dayShow = String.valueOf(diffDay) + "天后";
                            }
                            // Future days are shown in blue, past days in gray and today in red;
                            // repeating entries are shown in black above.
                            if (diffDay > 0) {
                                holder.tvTime.setTextColor(getResources().getColor(R.color.blue));
                                holder.tvContent.setTextColor(getResources().getColor(R.color.blue));
                                holder.tvDate.setText(TimeUtils
                                        .getFullNoYearDate(new Date(data.getTime())));
                            } else if (diffDay < 0) {
                                holder.tvTime.setTextColor(getResources().getColor(R.color.gray));
                                holder.tvContent.setTextColor(getResources().getColor(R.color.gray));
                                holder.tvDate.setText(TimeUtils.getDateYDM(new Date(
                                        data.getTime())));
                            } else {
                                holder.tvTime.setTextColor(getResources().getColor(R.color.red));
                                holder.tvContent.setTextColor(getResources().getColor(R.color.red));
                                holder.tvDate.setText(TimeUtils
                                        .getFullNoYearDate(new Date(data.getTime())));

                            }
                        }

                        holder.tvTime.setText(dayShow);

                        // The bell icon shows for any warn type above zero, whether the entry
                        // repeats or not.
                        if (data.getWarnType() > 0) {
                            holder.ivWarn.setVisibility(View.VISIBLE);
                        } else {
                            holder.ivWarn.setVisibility(View.GONE);
                        }

                    } else {
                        // With no time set, both date labels are hidden and the title alone
                        // remains.
                        holder.tvTime.setVisibility(View.GONE);
                        holder.tvDate.setVisibility(View.GONE);
                    }


            }
        };
        mAdapter.setItems(datas);
        plListView.setAdapter(mAdapter);

        initListView();

        initQuiclAction();
        lvBase.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Header rows count in the list position, so they are subtracted to get an index
                // into datas.
                curPosition = position - lvBase.getHeaderViewsCount();
                quickAction.show(view);
                return true;
            }

        });

        lvBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                curPosition = position - lvBase.getHeaderViewsCount();
                editDay();
            }
        });
        // The first screen shows today's range, the same as menu entry 1.
        min = TimeUtils.getDayStart();
        max = TimeUtils.getDayStart() + 86400000L;
        getData(true);


        // Returns the view that the base fragment's onCreateView created.
        return view;
    }

    private void initTitle() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Creates the empty-state text, which onPostExecute attaches after each load. Pull-to-refresh
     * is turned off, and reaching the last row loads the next page unless search results are
     * showing, in which case only loadComplete runs.
     */
    public void initListView() {

        tvNull = new TextView(mActivity);
        tvNull.setGravity(Gravity.CENTER);
        tvNull.setText("没有提醒哦~");
        plListView.setPullToRefreshEnabled(false);

        plListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!bSearch) {
                    getData(false);
                } else {
                    loadComplete();
                }

            }
        });
    }

    /**
     * Each call starts a new task, so several loads can overlap. The shown check in onPostExecute
     * keeps a stale page from being appended to a list that a newer load has replaced.
     */
    private void getData(boolean bFirst) {
        GetData getData = new GetData();
        getData.execute(bFirst);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the first page whatever the request or result code, which covers both adding and
        // editing.
        getData(true);
    }

    /**
     * The Boolean parameter marks a first-page load; the Integer result carries nothing.
     */
    class GetData extends AsyncTask<Boolean, Integer, Integer> {

        // The rows shown when this load was asked for and the rows its query brings: datas itself
        // is changed only on the UI thread, where the list's rows read it.
        private List<DayData> shown = datas, list;
        private boolean first;

        @Override
        protected Integer doInBackground(Boolean... params) {

            try {
                // Kept in a field for onPostExecute, which runs on the UI thread after this
                // method.
                first = params[0];

                if (dao == null) {
                    dao = getHelper().getDayDataDao();
                }

                QueryBuilder<DayData, Integer> builder = dao.queryBuilder();
                // Sorting by time in descending order keeps the row order stable, so offset paging
                // continues where the last page ended.
                builder.orderBy("time", false);
                // The cycle flag holds until a time range is picked from the menu, so reloads and
                // later pages of the cycle list keep to warn types 5 to 8.
                if (bCycle) {
                    // Both bounds are inclusive, so every warn type from every-day to every-year
                    // is selected.
                    builder.where().between("warnType", EnumData.DayWarnTypeEnum.WARN_EVERY_DAY.getValue(),
                            EnumData.DayWarnTypeEnum.WARN_EVERY_YEAR.getValue());
                } else {
                    builder.where().between("time", min, max);
                }

                if (params[0]) {
                    builder.limit(Long.valueOf(GlobalConstants.DB_PAGE_SIZE));
                } else {
                    // The offset is the size of the list that was showing when the task was
                    // created. For example, with a page size of 20 and 20 rows shown, the next
                    // page starts at row 20.
                    builder.limit(Long.valueOf(GlobalConstants.DB_PAGE_SIZE))
                            .offset(Long.valueOf(shown.size()));
                }


                // Stays null if anything above throws, and onPostExecute then leaves datas
                // unchanged.
                list = dao.query(builder.prepare());

            } catch (Exception e) {
                CheckedExceptionHandler.handleException(e);
            }
            // Always 0 and not read by onPostExecute.
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            // Ends the loading state first, so it clears even when no rows are applied.
            loadComplete();
            // On a first page the list is replaced even when the query returns nothing, so an
            // empty range clears the old rows; a later page is added only to the rows it follows,
            // and an empty one leaves the list untouched.
            if (first && list != null) {
                datas = new ArrayList<DayData>(list);
            } else if (StrUtil.listNotNull(list) && shown == datas) {
                datas.addAll(list);
            }

            mAdapter.setItems(datas);
            if (bSearch) {
                // The empty-view text is a no-results message in search mode and the no-reminders
                // text otherwise.
                tvNull.setText("无结果");
            } else {
                tvNull.setText("没有提醒哦~");
            }
            // The empty view is set again after each load, so it picks up the text chosen just
            // above.
            plListView.setEmptyView(tvNull);
        }

    }

}
