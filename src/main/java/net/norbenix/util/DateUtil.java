/*
 * Date helpers: they convert between date text, Date objects, Calendar values and epoch
 * milliseconds, and build date strings relative to now. Each method is static and creates its own
 * Calendar or SimpleDateFormat, so calls share no state. Formatting and parsing use the default
 * time zone and locale. getDateSpan goes through parse, and the slicing helpers getYMD, getMDHM
 * and getYMDHM expect text laid out as yyyy-MM-dd HH:mm:ss.
 */
package net.norbenix.util;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Fractions of a second are dropped. Minutes and seconds get two digits, but hours are not
	 * padded and do not wrap at 24: 3725000 ms gives h=1, m=2, ss=5, so "1:02:05", and 90000000 ms
	 * gives "25:00:00".
	 */
	public static String formatTime(long ms) {
		long s=ms/1000;
		String value="";
		long h=s/3600;
		long m=s%3600/60;
		long ss=s%60;
		String tempss=String.valueOf(h);
		DecimalFormat df1 = new DecimalFormat("00");
		value=df1.format(m);
		df1 = new DecimalFormat("00");
		String tempee=df1.format(ss);
		value = new String(tempss+":"+value+":"+tempee);
		return value;
	}
	// 返回时间间隔方法
	public static String getDateSpan(String dateTime1) {
		// The literal text "null" counts as missing, the same as empty text.
		if (dateTime1 == null || dateTime1.equals("null")
				|| dateTime1.equals("")) {// 第一个如果为空，返回暂无时间
			return "暂无时间";
		}
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		// Expects "yyyy-MM-dd HH:mm:ss"; any other text makes parse return null, which counts as
		// no time.
		Date dt1 = parse(dateTime1, "yyyy-MM-dd HH:mm:ss");
		if (dt1 == null) {
			return "暂无时间";
		}
		c2.setTime(dt1);
		// Compares fields from year down to second and reports only the first field that differs,
		// as a plain difference of that field rather than elapsed time. So 10:59 seen at 11:01
		// gives "1小时前", and a late-December stamp seen in early January gives "1年前".
		if (c2.get(Calendar.YEAR) != c1.get(Calendar.YEAR)) {
			return String.valueOf(c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR))
					+ "年前";
		} else if (c2.get(Calendar.MONTH) != c1.get(Calendar.MONTH)) {
			return String
					.valueOf(c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH))
					+ "个月前";
		} else if (c2.get(Calendar.DAY_OF_MONTH) != c1
				.get(Calendar.DAY_OF_MONTH)) {
			return String.valueOf(c1.get(Calendar.DAY_OF_MONTH)
					- c2.get(Calendar.DAY_OF_MONTH))
					+ "天前";
		} else if (c2.get(Calendar.HOUR_OF_DAY) != c1
				.get(Calendar.HOUR_OF_DAY)) {
			return String.valueOf(c1.get(Calendar.HOUR_OF_DAY)
					- c2.get(Calendar.HOUR_OF_DAY))
					+ "小时前";
		} else if (c2.get(Calendar.MINUTE) != c1.get(Calendar.MINUTE)) {
			return String
					.valueOf(c1.get(Calendar.MINUTE) - c2.get(Calendar.MINUTE))
					+ "分钟前";
		} else {
			// Reached only when every field down to the minute matches, so for a past time this is
			// 0 to 59 seconds.
			return String
					.valueOf(c1.get(Calendar.SECOND) - c2.get(Calendar.SECOND))
					+ "秒前";
		}
	}
	// 返回近7天的起止日期：index为0返回7天前，否则返回今天
	public static String getMsOfThisWeek(int index) {
		// Any index other than 0 returns today's date.
		Calendar calendar = Calendar.getInstance();
		String ms1 = (String) DateFormat.format("yyyy-MM-dd",
				calendar.getTime());
		// add rolls back across month and year boundaries, so seven days before the 3rd of a month
		// lands in the previous month.
		calendar.add(Calendar.DATE, -7);
		String ms2 = (String) DateFormat.format("yyyy-MM-dd",
				calendar.getTime());
		if (index == 0) {
			return ms2;
		}
		return ms1;
	}
	// 返回近3天的起止日期：index为0返回3天前，为1返回今天
	public static String getMsOfThisDay(int index) {
		Calendar calendar = Calendar.getInstance();
		String ms1 = (String) DateFormat.format("yyyy-MM-dd",
				calendar.getTime());
		calendar.add(Calendar.DATE, -3);
		String ms2 = (String) DateFormat.format("yyyy-MM-dd",
				calendar.getTime());
		if (index == 0) {
			return ms2;
		} else if (index == 1) {
			return ms1;
		}
		// Unlike getMsOfThisWeek, an index other than 0 or 1 gives empty text.
		return "";
	}
	// 获取当年的第一天
	public static String getCurrYearFirst() {
		Calendar currCal = Calendar.getInstance();
		// Adding zero years changes nothing; only setting DAY_OF_YEAR to 1 moves the date, to the
		// first day of the current year.
		currCal.add(Calendar.YEAR, 0);
		currCal.set(Calendar.DAY_OF_YEAR, 1);
		return (String) DateFormat.format("yyyy-MM-dd", currCal.getTime());
	}
	// 获取当前月第一天
	public static String getCurrentMonFirst() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return (String) DateFormat.format("yyyy-MM-dd", c.getTime());
	}
	// 获取系统当前时间
	public static String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(c.getTime());
	}
	// 获取系统当前时间（精确到分钟）
	public static String getCurrentMinute() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(c.getTime());
	}
	public static String getCurrentMon() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
		return dateFormat.format(date);
	}
	public static String getCurrentYear() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		return dateFormat.format(date);
	}
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(c.getTime());
	}
	public static String getLastDays(int n) {
		Calendar c = Calendar.getInstance();
		// Calendar is lenient by default, so a day at or below zero rolls into the previous month,
		// and a negative n moves forward instead.
		c.set(Calendar.DATE, c.get(Calendar.DATE) - n);// 当前天数减去n得到day
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(c.getTime());
	}
	public static String getAfterDays(int n) {
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.DATE, c1.get(Calendar.DATE) + n);// 当前天数加上n得到day
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		return sdf1.format(c1.getTime());
	}
	/**
	 * Returns null both for empty text and when parsing fails; a failure is only logged.
	 */
	public static Date parse(String str, String format) {
		if (StringUtil.isEmpty(str))
			return null;
		Date dte = null;
		try {
			// SimpleDateFormat ignores text after the match and, being lenient, rolls fields that
			// are out of range, so month 13 becomes January of the next year.
			dte = (new SimpleDateFormat(format)).parse(str);
		} catch (Exception e) {
			Log.e("DateUtil", e.getMessage() == null ? e.toString() : e
					.getMessage());
		}
		return dte;
	}
	public static String format(Date date, String mask) {
		return date != null ? (new SimpleDateFormat(mask)).format(date) : "";
	}
	/**
	 * On a parse failure this returns the current time, so a caller cannot tell bad input from
	 * now.
	 */
	public static Date strToDate(String formatStr, String strDate) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		try {
			return format.parse(strDate);
		} catch (ParseException e) {
			return new Date();
		}
	}
	public static String dateToStr(String formatStr, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		return sdf.format(date);
	}
	public static String clanderTodatetime(Calendar c, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(c.getTime());
	}
	public static String dateTotime(long _l, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// DateFormat.format accepts a Number, so the long is read as epoch milliseconds.
		return sdf.format(_l);
	}
	public static String stampToDate(String s) {
		if (StringUtil.isEmpty(s))
			return null;
		// The text must be decimal epoch milliseconds; anything else throws NumberFormatException,
		// which is not caught here.
		long lt = Long.parseLong(s);
		Date date = new Date(lt);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(date);
	}
	public static String dateToStamp(String s) {
		if (StringUtil.isEmpty(s))
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(s);
		} catch (ParseException e) {
			Log.e("DateUtil", e.getMessage() == null ? e.toString() : e
					.getMessage());
		}
		// If parsing failed, date is still null here, and so is the result, as for empty text.
		return date == null ? null : String.valueOf(date.getTime());
	}
	/**
	 * 格式化时间
	 *
	 * @param time 传进的时间格式为如下表示： 2016-08-16 11:14:59
	 * @return 返回格式为如下表示： 2016-08-16
	 */
	public static String getYMD(String time) {
		if (StringUtil.isEmpty(time))
			return "";
		if (time.length() > 10) {
			time = time.substring(0, 10);
		}
		return time;
	}
	/**
	 * 格式化时间
	 *
	 * @param time 传进的时间格式为如下表示： 2016-08-16 11:14:59
	 * @return 返回格式为如下表示： 08-16 11:14
	 */
	public static String getMDHM(String time) {
		if (StringUtil.isEmpty(time))
			return "";
		Calendar calendar = Calendar.getInstance();
		if (time.length() > 10) {
			int s = time.length();
			// For 19-character yyyy-MM-dd HH:mm:ss text, the slice from 5 to 16 drops the year
			// with its dash and the trailing :ss, leaving MM-dd HH:mm. Text of ten characters or
			// fewer is returned unchanged.
			time = time.substring(5, s - 3);
		}
		return time;
	}
	/**
	 * 格式化时间
	 *
	 * @param time 传进的时间格式为如下表示： 2016-08-16 11:14:59
	 * @return 当年时返回 08-16 11:14，否则返回 2016-08-16 11:14
	 */
	public static String getYMDHM(String time) {
		if (StringUtil.isEmpty(time))
			return "";
		Calendar calendar = Calendar.getInstance();
		// The year comes from the first four characters, so shorter or non-numeric text throws.
		// Both branches cut the last three characters, the :ss part.
		if (calendar.get(Calendar.YEAR) == Integer.parseInt(time
				.substring(0, 4))) {
			time = time.substring(5, time.length() - 3);
		} else {
			time = time.substring(0, time.length() - 3);
		}
		return time;
	}
	/**
	 * Counts whole days from time_e to time_s, so the result is positive when time_s is later;
	 * either text being empty gives 0.
	 */
	public static int getDayDiff(String time_s, String time_e) {
		if (StringUtil.isEmpty(time_s) || StringUtil.isEmpty(time_e))
			return 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long ms_s = 0;
		long ms_e = 0;
		try {
			// Any text after the yyyy-MM-dd prefix is ignored, so full timestamps work. On an
			// error, a value not yet parsed stays 0.
			ms_s = format.parse(time_s).getTime();
			ms_e = format.parse(time_e).getTime();
		} catch (Exception e) {
			Log.e("DateUtil", e.getMessage() == null ? e.toString() : e.getMessage());
		}
		// A day is 86400000 ms and the division truncates, so the 10th and the 7th of one month
		// give 3.
		return (int) ((ms_s - ms_e) / (1000 * 60 * 60 * 24));
	}
}
