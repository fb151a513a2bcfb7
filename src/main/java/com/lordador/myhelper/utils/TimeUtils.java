package com.lordador.myhelper.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them, and day arithmetic on local calendar days.
 */
public class TimeUtils {

	/**
	 * This is a fixed 24 hours. Local days can be 23 or 25 hours long across a daylight-saving
	 * change.
	 */
	private static final long DAY = 86400000L;

	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat is made per call because instances are not thread-safe.
		// Locale.CHINA makes EEEE give names such as 星期三.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String getMD(Date date) {
		return format("MM-dd", date);
	}

	public static String getChineseDate(Date date) {
		return format("yyyy年MM月dd日", date);
	}

	public static String getMDDate(Date date) {
		return format("MM月dd日 HH:mm", date);
	}

	public static String getTimeYMDHM(Date date) {
		return format("yyyy-MM-dd HH:mm", date);
	}

	public static String getFullDate(Date date) {
		return format("yyyy年MM月dd日 HH:mm", date);
	}

	public static String getFullDate2(Date date) {
		return format("yyyy-MM-dd HH:mm", date);
	}

	public static String getFullNoYearDate(Date date) {
		return format("MM月dd日 HH:mm", date);
	}

	public static String getDateYDM(Date date) {
		return format("yyyy年MM月dd日", date);
	}

	/** Today as "y-m-d". */
	public static String getDateYDM() {
		return format("yyyy-MM-dd", new Date());
	}

	/** The day as "y-m-d", the form dateStrToLong reads. */
	public static String getDateYDM2(Date date) {
		return format("yyyy-MM-dd", date);
	}

	public static String getTimeHS(Date date) {
		return format("HH:mm", date);
	}

	public static String getWeekDate(Date date) {
		return format("EEEE HH:mm", date);
	}

	public static String getMonthDate(Date date) {
		return format("dd日 HH:mm", date);
	}

	public static String getYearDate(Date date) {
		return format("MM月dd日 HH:mm", date);
	}

	public static String getDateYDMESimple() {
		return format("yyyy-MM-dd EEEE", new Date());
	}

	public static String getDateHMFromLong(Long time) {
		// Unboxes time, so null throws a NullPointerException.
		return format("HH:mm", new Date(time));
	}

	/** A stamp for backup file names. */
	public static String getBackUpTime() {
		// Fixed-width digits, so file names stamped this way sort in time order.
		return format("yyyyMMddHHmmss", new Date());
	}

	/** The start (00:00) of the day that holds time. */
	public static long dayStart(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Uses the default time zone, so the start is the local midnight.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long getDayStart() {
		return dayStart(System.currentTimeMillis());
	}

	/** Calendar days from the day of from to the day of to, negative when to is earlier. */
	private static int daysBetween(long from, long to) {
		// Rounding absorbs days that are not 24 hours long. For example, 47 h / 24 h = 1.96 rounds
		// to 2, where truncating would give 1.
		return (int) Math.round((dayStart(to) - dayStart(from)) / (double) DAY);
	}

	/** Days from today to the day of time: 0 today, 1 tomorrow, negative in the past. */
	public static int diffNowDays(long time) {
		return daysBetween(System.currentTimeMillis(), time);
	}

	/** The number of days from ymd1 to ymd2 ("y-m-d"), both counted: the same day is 1. */
	public static int diffDays(String ymd1, String ymd2) {
		// The 1st to the 3rd of a month gives 2 + 1 = 3. Text that dateStrToLong cannot read
		// counts as 0.
		return daysBetween(dateStrToLong(ymd1), dateStrToLong(ymd2)) + 1;
	}

	/** The start of the day "y-m-d"; 0 when the text is no such date. */
	public static long dateStrToLong(String ymd) {
		try {
			// Parsing is lenient, so a 30th of February rolls into March, and text after the date
			// is ignored. Only ParseException is caught.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(ymd).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
