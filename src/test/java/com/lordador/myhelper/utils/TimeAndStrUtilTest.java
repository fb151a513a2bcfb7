package com.lordador.myhelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeAndStrUtilTest {

	@Test
	public void dayArithmeticCountsCalendarDays() {
		// the same day is one day, as AccountTagSumActivity divides by it
		assertEquals(1, TimeUtils.diffDays("2024-3-1", "2024-03-01"));
		// across the end of a leap February
		assertEquals(3, TimeUtils.diffDays("2024-2-28", "2024-3-1"));
		// The start of today: midnight, and less than 24 h before now.
		long dayStart = TimeUtils.getDayStart();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dayStart);
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND));
		assertTrue(System.currentTimeMillis() - dayStart < 86400000L);
		// late tonight is still today, early tomorrow is 1, yesterday -1
		assertEquals(0, TimeUtils.diffNowDays(dayStart + 86400000L - 1));
		// One minute after next midnight counts as 1.
		assertEquals(1, TimeUtils.diffNowDays(dayStart + 86400000L + 60000));
		assertEquals(-1, TimeUtils.diffNowDays(dayStart - 1));
		// RemindF turns a time into a date and back to drop the time of day
		long evening = dayStart + 20 * 3600000L;
		assertEquals(dayStart, TimeUtils.dateStrToLong(TimeUtils.getDateYDM2(new Date(evening))));
		assertEquals("20:00", TimeUtils.getDateHMFromLong(evening));
		// A string that does not parse gives 0.
		assertEquals(0, TimeUtils.dateStrToLong("no date"));
	}

	@Test
	public void stringRules() {
		assertTrue(StrUtil.isEmptyOrNull(null));
		// Blank counts as empty, not only "".
		assertTrue(StrUtil.isEmptyOrNull("  "));
		assertTrue(StrUtil.notEmptyOrNull("a"));
		assertFalse(StrUtil.listNotNull(new ArrayList<String>()));
		assertTrue(StrUtil.listNotNull(Arrays.asList("a")));
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DAY_OF_MONTH, 3);
		// Compared with the same short Chinese weekday format, so the test passes on any day.
		assertEquals(new SimpleDateFormat("EEE", Locale.CHINA).format(inThreeDays.getTime()), StrUtil.toEDay(3));
	}
}
