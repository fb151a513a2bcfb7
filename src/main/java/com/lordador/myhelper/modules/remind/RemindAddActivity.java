/*
 * Edits or creates one reminder record. When the launching Intent carries a DayData under
 * basedata, the form is filled from it and saving updates that row; otherwise a blank form saves a
 * new row through the ORMLite DAO. Tapping a row opens a single-choice dialog for type or warn
 * mode, or a date-time picker, and each writes straight into the fields saveContinue later reads.
 * The two action-bar items save and then either close with RESULT_OK or stay and reload the form.
 * Every successful save also calls XUtil.callRemindService, and editing a reminder to no warning
 * cancels its alarm through cancelRing.
 */
package com.lordador.myhelper.modules.remind;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.component.view.DateTimePickerDialog;
import com.lordador.myhelper.data.EnumData;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.modules.base.BaseActivity;
import com.lordador.myhelper.modules.remind.service.RemindReceiver;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.util.Date;

public class RemindAddActivity extends BaseActivity implements View.OnClickListener {
    private Activity ctx;
    private EditText etTitle, etRemark;
    /**
     * Fetched in onCreate; saveContinue fetches it again if it is null.
     */
    private RuntimeExceptionDao<DayData, Integer> dao;
    private ActionBar actionBar;
    /**
     * type indexes typeStr and warnType indexes warnTypeStr, so values loaded from stored data
     * must stay within each array's bounds.
     */
    private int type = 0, warnType = 0;  // 0 提醒 1.生日
    private String[] warnTypeStr = {"不提醒", "当天提醒", "提前一天提醒", "提前三天提醒", "提前一周提醒", "每天", "每周", "每月", "每年"};
    private String[] typeStr = {"提醒", "生日"};
    /**
     * True once initData finds a passed item; saveContinue then updates instead of creating.
     */
    private boolean bModify = false;
    private DayData dayData;
    private TextView tvDate, tvType, tvWarn;
    private RelativeLayout rlDate, rlType, rlWarn;
    /**
     * Reminder time in epoch milliseconds, changed only by initData and the picker.
     */
    private Long remindTime = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_day_add);
        ctx = this;

        dao = getHelper().getDayDataDao();

        // initView must run first because it assigns actionBar and the text fields that initData
        // writes to.
        initView();

        initData();
    }

    /**
     * Runs again after every successful save, so the screen shows the passed item as last saved,
     * or a fresh blank reminder when none was passed.
     */
    private void initData() {
        dayData = (DayData) getIntent().getSerializableExtra("basedata");

        if (dayData != null) {
            remindTime = dayData.getTime();
            bModify = true;
            type = dayData.getType();
            warnType = dayData.getWarnType();
            actionBar.setTitle("提醒");
            tvDate.setText(TimeUtils.getFullNoYearDate(new Date(dayData.getTime())));
            tvWarn.setText(warnTypeStr[warnType]);
            tvType.setText(typeStr[type]);
            etTitle.setText(dayData.getTitle());
            etRemark.setText(dayData.getContent());
        } else {
            type = 0;
            // New reminders default to WARN_TODAY, which is index 1 of warnTypeStr; the label is
            // written directly and differs slightly from that entry.
            warnType = EnumData.DayWarnTypeEnum.WARN_TODAY.getValue();
            // Defaults to thirty minutes from now: 1000 x 60 x 30 = 1,800,000 ms added.
            remindTime = System.currentTimeMillis() + (1000l * 60l * 30l);
            actionBar.setTitle("提醒");
            tvDate.setText(TimeUtils.getFullNoYearDate(new Date(remindTime)));
            tvWarn.setText("当日提醒");
            tvType.setText("提醒");
            etTitle.setText("");
            etRemark.setText("");
        }
    }

    private void initView() {
        tvType = (TextView) findViewById(R.id.tvType);
        etRemark = (EditText) findViewById(R.id.etRemark);
        rlType = (RelativeLayout) findViewById(R.id.rlType);
        rlDate = (RelativeLayout) findViewById(R.id.rlDate);
        rlWarn = (RelativeLayout) findViewById(R.id.rlWarn);
        etTitle = (EditText) findViewById(R.id.etTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvWarn = (TextView) findViewById(R.id.tvWarn);
        rlType.setOnClickListener(this);
        rlDate.setOnClickListener(this);
        rlWarn.setOnClickListener(this);
        etTitle.setOnClickListener(this);
        actionBar = getSupportActionBar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The titles "save" and "save_continue" are how onOptionsItemSelected tells the items
        // apart, so both places must change together.
        MenuItem item = menu.add("save");
        item.setIcon(R.drawable.save);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add("save_continue").setIcon(R.drawable.add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getTitle().equals("save"))
            saveExit();
        else if (item.getTitle().equals("save_continue")) {
            saveContinue();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlType:
                typeChooseDialog();
                break;
            case R.id.rlDate:
                setReminder();
                break;
            case R.id.rlWarn:
                warnChooseDialog();
                break;
            default:
                break;
        }
    }

    private void warnChooseDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("提示方式");
        CharSequence[] singleListItems = new CharSequence[warnTypeStr.length];
        for (int i = 0; i < singleListItems.length; i++) {
            singleListItems[i] = warnTypeStr[i];
        }
        // Preselects the current warnType; a tap applies the choice at once, so the positive
        // button only dismisses the dialog.
        alert.setSingleChoiceItems(singleListItems, warnType,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        warnType = which;
                        tvWarn.setText(warnTypeStr[which]);
                    }
                });

        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    private void typeChooseDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("类型");
        CharSequence[] singleListItems = new CharSequence[typeStr.length];
        for (int i = 0; i < singleListItems.length; i++) {
            singleListItems[i] = typeStr[i];
        }
        // Same pattern as the warn dialog: the current type is preselected and a tap updates it
        // immediately.
        alert.setSingleChoiceItems(singleListItems, type,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        type = which;
                        tvType.setText(typeStr[which]);
                    }
                });

        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

    /**
     * Finishes only when the save succeeds, so a missing title or a failed write keeps the user on
     * the form.
     */
    private void saveExit() {
        if (saveContinue()) {
            backDo();
        }
    }

    private void backDo() {
        // Returns RESULT_OK with an empty Intent, so the caller receives no record data.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Returns true after a create or update, and false for an empty title (with a toast) or when
     * any step throws, which goes to CheckedExceptionHandler.
     */
    private boolean saveContinue() {
        try {
            String titleStr = etTitle.getText().toString().trim();
            String remark = etRemark.getText().toString().trim();

            if (StrUtil.isEmptyOrNull(titleStr)) {
                L.toastShort("请先输入提醒事件!");
                return false;
            }

            // Fetches the DAO again from the helper if it is null.
            if (dao == null)
                dao = getHelper().getDayDataDao();
            // The new object carries no id; in edit mode it takes the passed record's id so that
            // update targets the same row.
            DayData data = new DayData(type, warnType, titleStr, remark, remindTime);
            System.out.println("data> " + data);

            if (data != null) {
                if (bModify) {
                    data.setId(dayData.getId());
                    data.setModify_time(System.currentTimeMillis());
                    dao.update(data);
                    getIntent().putExtra("basedata", data);

                    // Only an edit switched to WARN_NO cancels a pending alarm here.
                    if (warnType == EnumData.DayWarnTypeEnum.WARN_NO.getValue()) {
                        cancelRing(ctx, data);
                    }
                } else {
                    dao.create(data);
                }
            }

            // After a save in edit mode, initData reloads the item just saved, so the fields keep
            // the edit; after adding, it clears them for the next reminder.
            initData();

            // Runs after both creates and updates, once the form has been reloaded.
            XUtil.callRemindService(ctx);

            return true;
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
        return false;
    }

    private void setReminder() {
        // The picker opens at the time shown.
        DateTimePickerDialog d = new DateTimePickerDialog(this, remindTime);
        d.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                // The label uses TimeUtils.getFullDate, a different formatter from the
                // getFullNoYearDate used by initData.
                tvDate.setText(TimeUtils.getFullDate(new Date(date)));
                remindTime = date;
            }
        });
        d.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 取消提醒
     *
     * @param context
     */
    static void cancelRing(Context context, DayData data) {
        // AlarmManager.cancel matches by Intent.filterEquals plus request code, so the receiver
        // class and the record id must equal those used when the alarm was scheduled; the basedata
        // extra plays no part in matching.
        Intent sender = new Intent(context, RemindReceiver.class);
        sender.putExtra("basedata", data);
        // With flags 0 this returns the existing PendingIntent if one matches, or creates one;
        // cancel then clears any alarm set with an equal one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, data.getId(), sender, 0);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
