package com.lordador.myhelper.modules.remind.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.data.EnumData;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.global.SharedApplication;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 为近期设置了提醒的记录重新安排提醒闹钟
 */
public class RemindInitReceiver extends BroadcastReceiver {
    private RuntimeExceptionDao<DayData, Integer> dao = null;
    private DatabaseHelper databaseHelper = null;
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
        }
        return databaseHelper;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //选取待启动提醒的时间范围： 7天前 - 14天后
            if (dao == null) {
                dao = getHelper().getDayDataDao();
            }
            // The window runs from the start of today minus a week to the start of today plus two
            // weeks, far enough to hold the events whose week-before reminder falls within the
            // coming week.
            long beginTimeMill = TimeUtils.getDayStart() - DateUtils.WEEK_IN_MILLIS;
            long endTimeMill = TimeUtils.getDayStart() + 2 * DateUtils.WEEK_IN_MILLIS;
            QueryBuilder<DayData, Integer> queryBuilder = dao.queryBuilder();
            // Records whose warnType is "0" are excluded, so only records with some reminder type
            // are rescheduled; repeating ones (warn types 5 to 8) are taken whatever their time.
            queryBuilder.where().notIn("warnType", "0").and()
                    .between("time", beginTimeMill, endTimeMill).or().between("warnType",
                    EnumData.DayWarnTypeEnum.WARN_EVERY_DAY.getValue(), EnumData.DayWarnTypeEnum.WARN_EVERY_YEAR.getValue());
            List<DayData> list = dao.query(queryBuilder.prepare());
            long currentTimeMill = System.currentTimeMillis();
            for (DayData dayData : list) {
                String[] hourMinute = TimeUtils.getDateHMFromLong(dayData.getTime()).split(":");
                int hour = Integer.parseInt(hourMinute[0]);
                int minute = Integer.parseInt(hourMinute[1]);
                Calendar cal_warn = Calendar.getInstance();
                // cal_warn is today's date at the record's hour and minute, with seconds and
                // milliseconds zeroed; the repeating branches below fire at this moment.
                cal_warn.setTimeInMillis(System.currentTimeMillis());
                // 根据用户具体时间进行初始化一次
                cal_warn.set(Calendar.HOUR_OF_DAY, hour);
                cal_warn.set(Calendar.MINUTE, minute);
                cal_warn.set(Calendar.SECOND, 0);
                cal_warn.set(Calendar.MILLISECOND, 0);
                // A one-off reminder keeps its stored time and is only scheduled if that time is
                // still in the future.
                if (dayData.getWarnType() == EnumData.DayWarnTypeEnum.WARN_TODAY.getValue() && dayData.getTime() > currentTimeMill) {
                    ring(context, dayData);
                } else if (dayData.getWarnType() == EnumData.DayWarnTypeEnum.WARN_YESTERDAY.getValue()) {
                    // The alarm is only set while now is more than a day before the event; it
                    // then fires a day before the event.
                    if (dayData.getTime() - DateUtils.DAY_IN_MILLIS > currentTimeMill) {
                        dayData.setTime(dayData.getTime() - DateUtils.DAY_IN_MILLIS);
                        ring(context, dayData);
                    }
                } else if (dayData.getWarnType() == EnumData.DayWarnTypeEnum.WARN_THREE_DAYS_BEFORE.getValue()) {
                    //判断当前时间如果已经在当天事件3天前的提醒时间了，那么不再提醒
                    if (dayData.getTime() - 3 * DateUtils.DAY_IN_MILLIS > currentTimeMill) {
                        dayData.setTime(dayData.getTime() - 3 * DateUtils.DAY_IN_MILLIS);
                        ring(context, dayData);
                    }
                } else if (dayData.getWarnType() == EnumData.DayWarnTypeEnum.WARN_LAST_WEEK.getValue()) {
                    // The alarm fires a week before the event.
                    if (dayData.getTime() - DateUtils.WEEK_IN_MILLIS > currentTimeMill) {
                        dayData.setTime(dayData.getTime() - DateUtils.WEEK_IN_MILLIS);
                        ring(context, dayData);
                    }
                } else if (dayData.getWarnType() == EnumData.DayWarnTypeEnum.WARN_EVERY_DAY.getValue()) {
                    // Daily reminders are set for today only and skipped once today's clock time
                    // has passed.
                    if (cal_warn.getTimeInMillis() > currentTimeMill) {
                        dayData.setTime(cal_warn.getTimeInMillis());
                        ring(context, dayData);
                    }
                } else if (dayData.getWarnType() == EnumData.DayWarnTypeEnum.WARN_EVERY_WEEK.getValue()) {
                    Calendar cal_user = Calendar.getInstance();
                    cal_user.setTime(new Date(dayData.getTime()));
                    //判断是否为一周中的同一天
                    if (cal_warn.get(Calendar.DAY_OF_WEEK) == cal_user.get(Calendar.DAY_OF_WEEK) && cal_warn.getTimeInMillis() > currentTimeMill) {
                        dayData.setTime(cal_warn.getTimeInMillis());
                        ring(context, dayData);
                    }
                } else if (dayData.getWarnType() == EnumData.DayWarnTypeEnum.WARN_EVERY_MONTH.getValue()) {
                    Calendar cal_user = Calendar.getInstance();
                    cal_user.setTime(new Date(dayData.getTime()));
                    //判断是否为一月中的同一天
                    if (cal_warn.get(Calendar.DAY_OF_MONTH) == cal_user.get(Calendar.DAY_OF_MONTH) && cal_warn.getTimeInMillis() > currentTimeMill) {
                        dayData.setTime(cal_warn.getTimeInMillis());
                        ring(context, dayData);
                    }
                } else if (dayData.getWarnType() == EnumData.DayWarnTypeEnum.WARN_EVERY_YEAR.getValue()) {
                    Calendar cal_user = Calendar.getInstance();
                    cal_user.setTime(new Date(dayData.getTime()));
                    //判断是否为一年中的同一天
                    if (cal_warn.get(Calendar.DAY_OF_YEAR) == cal_user.get(Calendar.DAY_OF_YEAR) && cal_warn.getTimeInMillis() > currentTimeMill) {
                        dayData.setTime(cal_warn.getTimeInMillis());
                        ring(context, dayData);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a time string that cannot be split into hour and minute, ends
            // the whole loop, and later records are not scheduled.
            CheckedExceptionHandler.handleException(e);
        } finally {
            // The helper taken for this delivery is handed back.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
            dao = null;
        }
    }

    /**
     * This schedules a one-shot RTC_WAKEUP alarm that delivers the record to RemindReceiver at
     * dayData.getTime().
     */
    private void ring(Context context, DayData dayData) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra("basedata", dayData);
        // The record id is the request code, so each record gets its own PendingIntent. Scheduling
        // the same record again replaces its earlier alarm and the record it carries.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, dayData.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 得到AlarmManager实例
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, dayData.getTime(), pendingIntent);
    }

}
