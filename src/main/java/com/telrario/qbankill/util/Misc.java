/*
 * Static date and time helpers built on Calendar, SimpleDateFormat and java.sql.Timestamp. Most
 * methods read the current clock with Calendar.getInstance in the JVM default time zone and shift
 * it with Calendar.add. They render the result in one of two ways: hand-built StringBuffer text
 * whose month, day and time fields are not zero-padded (2011-3-5 9:7:3), or SimpleDateFormat
 * patterns that pad them (2011-03-05). Methods that parse their string arguments catch any
 * exception and return a fallback such as an empty string, 0, false or null, mostly after printing
 * the stack trace. The only mutable state is the counter behind getUniqString; a few helpers also
 * escape text and map placeholder dates.
 */
package com.telrario.qbankill.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Misc {

	/**
	 * Calendar.getInstance starts at the present instant, so this carries the current epoch
	 * milliseconds; the calendar's time zone does not change the instant.
	 */
	public static Timestamp getCurrentTimestamp() {
		Calendar now = Calendar.getInstance();
		long nowTime = now.getTimeInMillis();
		return new Timestamp(nowTime);
	}

	/**
	 * Recomputed from the clock on every call, so a call at 12:00:00.000 yields 11:50:00.000 of
	 * the same day.
	 */
	public static Timestamp getTenMinutesAgo() {
		return advanceInMinutes(getCurrentTimestamp(), -10);
	}

	/**
	 * A negative min moves backwards, which getTenMinutesAgo relies on; a null timestamp throws
	 * NullPointerException. Example: min = 90 adds 5,400,000 ms.
	 */
	public static Timestamp advanceInMinutes(Timestamp timestamp, int min) {
		// min * 60 * 1000L is long arithmetic, so large minute counts do not overflow.
		return new Timestamp(timestamp.getTime() + (min * 60 * 1000L));
	}
	/**
	 * Kept as text in the yyyy-MM-dd HH:mm:ss form that Timestamp.valueOf and stringToTimestamp
	 * accept.
	 */
	public static final String MAXDATE = "2050-12-31 23:59:59";

	/**
	 * Only the instant is carried over; the calendar's time zone and other settings are not kept.
	 */
	public static Timestamp calToTimestamp(Calendar calendar) {
		return new Timestamp(calendar.getTimeInMillis());
	}

	/**
	 * Built once at class load by getMinTimestamp. Its year, 1930, is below the 1931 cutoff in
	 * getSystemDateTime(Timestamp), so this value renders there as an empty string.
	 */
	public static final Timestamp MIN_TIMESTAMP = getMinTimestamp();

	/**
	 * Timestamp.valueOf reads the text in the JVM default time zone, so the millisecond value
	 * depends on that zone; each call builds a new object, while MIN_TIMESTAMP keeps one.
	 */
	public static Timestamp getMinTimestamp() {
		String minDate = "1930-01-01 00:00:00";
		return Timestamp.valueOf(minDate);
	}

	/**
	 * Appends a fixed midnight to whatever date text is passed, without checking it: '2011-03-28'
	 * becomes '2011-03-28 00:00:00', and a null date becomes 'null 00:00:00'.
	 */
	public static String getSystemDateBeginTotal(String date) {
		StringBuffer result = new StringBuffer();
		result.append(date).append(" ");
		result.append("00").append(":");
		result.append("00").append(":");
		result.append("00");
		return result.toString();
	}
	/**
	 * Gives the last second of the given day, so together with getSystemDateBeginTotal it bounds
	 * an inclusive day range; the input is again used as is.
	 */
	public static String getSystemDateEndTotal(String date) {
		StringBuffer result = new StringBuffer();
		result.append(date).append(" ");
		result.append("23").append(":");
		result.append("59").append(":");
		result.append("59");
		return result.toString();
	}
	/**
	 * 获得当天的日期
	 * 扎加 yyyymmdd 00:00:00 最短时间
	 * @return
	 */
	public static String getSystemDateBegin() {
		// Fields are appended unpadded, so 5 March 2011 gives '2011-3-5 00:00:00'. MONTH is
		// 0-based, hence the + 1.
		Calendar now = Calendar.getInstance();
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append("00").append(":");
		result.append("00").append(":");
		result.append("00");
		return result.toString();
	}
	/**
	 * 获得当天的日期
	 * 扎加 yyyymmdd 23:59:59 最长时间
	 * @return
	 */
	public static String getSystemDateEnd() {
		// Same unpadded date part as getSystemDateBegin, followed by 23:59:59, e.g. '2011-3-5
		// 23:59:59'.
		Calendar now = Calendar.getInstance();
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append("23").append(":");
		result.append("59").append(":");
		result.append("59");
		return result.toString();
	}
	/**
	 * 得到系统当前月的开始时间
	 * @return
	 */
	public static String getSystemDateThisMonthBegin(){
		// Unlike getSystemDateBegin, this pads the month to two digits: in March 2011 it returns
		// '2011-03-01 00:00:00'.
		StringBuffer result=new StringBuffer();
		try {
			Calendar calendar=Calendar.getInstance();
			result.append(calendar.get(Calendar.YEAR));
			result.append("-");
			// The comparison uses the 1-based month, so only months 1 through 9 get the leading
			// zero.
			if((calendar.get(Calendar.MONTH)+1)<10){
				result.append("0");
			}
			result.append(calendar.get(Calendar.MONTH)+1);
			result.append("-");
			result.append("01");
			result.append(" ");
			result.append("00");
			result.append(":");
			result.append("00");
			result.append(":");
			result.append("00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	/**
	 * 得到系统本月的下个月的开始时间
	 * @return
	 */
	public static String getSystemDateNextMonthBegin(){
		StringBuffer result=new StringBuffer();
		try {
			Calendar calendar=Calendar.getInstance();
			// MONTH is 0-based, so MONTH + 1 + 1 is the next month's 1-based number. Only in
			// December (MONTH 11) does it reach 13, and then the year rolls over and January is
			// written. In December 2011 the result is '2012-01-01 00:00:00'; in March 2011 it is
			// '2011-04-01 00:00:00'.
			if((calendar.get(Calendar.MONTH)+1+1)>12){
				result.append(calendar.get(Calendar.YEAR)+1);
				result.append("-");
				result.append("01");
			}
			else{
				result.append(calendar.get(Calendar.YEAR));
				result.append("-");
				if((calendar.get(Calendar.MONTH)+1+1)<10){
					result.append("0");
				}
				result.append(calendar.get(Calendar.MONTH)+1+1);
			}
			
			result.append("-");
			result.append("01");
			result.append(" ");
			result.append("00");
			result.append(":");
			result.append("00");
			result.append(":");
			result.append("00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	/**
	 * 得到上个月的开始时间
	 * @return
	 */
	public static String getSystemDateBeforeMonthBegin(){
		StringBuffer result=new StringBuffer();
		try {
			Calendar calendar=Calendar.getInstance();
			if(calendar.get(Calendar.MONTH)==0){
				// 一月份时上个月为去年十二月
				result.append(calendar.get(Calendar.YEAR)-1);
				result.append("-");
				result.append("12");
			}
			else{
				// In every month but January, the 0-based MONTH already equals the previous
				// month's 1-based number. In March MONTH is 2, which yields '2011-02-01 00:00:00'.
				result.append(calendar.get(Calendar.YEAR));
				result.append("-");
				if((calendar.get(Calendar.MONTH))<10){
					result.append("0");
				}
				result.append(calendar.get(Calendar.MONTH));
			}
			result.append("-");
			result.append("01");
			result.append(" ");
			result.append("00");
			result.append(":");
			result.append("00");
			result.append(":");
			result.append("00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	/**
	 * 获取参数date减少7天的时间
	 * @param date 
	 * @return
	 */
	public static String getSystemDateDecreaseSevenDayBegin(String date){
		// Expects date as yyyy-MM-dd and appends ' 00:00:00' so the full pattern matches.
		// Calendar.add crosses month and year ends, so '2011-03-05' gives '2011-2-26 00:00:00'
		// with unpadded fields. If parsing fails, the buffer is still empty and '' is returned.
		StringBuffer result=new StringBuffer();
		try {
			Calendar calendar=Calendar.getInstance();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			calendar.setTime(sdf.parse(date+" 00:00:00"));
			calendar.add(Calendar.DATE, -7);
			result.append(calendar.get(Calendar.YEAR));
			result.append("-");
			result.append(calendar.get(Calendar.MONTH) + 1);
			result.append("-");
			result.append(calendar.get(Calendar.DAY_OF_MONTH));
			result.append(" ");
			result.append("00").append(":");
			result.append("00").append(":");
			result.append("00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	/**
	 * 获得系统当天的日期，日期格式：yyyy-MM-dd０
	 * @return
	 */
	public static String getSystemDateZero() {
		// Pads both month and day, giving fixed-width text such as '2011-03-05', the same as
		// getFormatSystemDate.
		Calendar now = Calendar.getInstance();
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		if(now.get(Calendar.MONTH) + 1 < 10)
			result.append("0").append(now.get(Calendar.MONTH) + 1).append("-");
		else
			result.append(now.get(Calendar.MONTH) + 1).append("-");
		if(now.get(Calendar.DAY_OF_MONTH)<10){
			result.append("0").append(now.get(Calendar.DAY_OF_MONTH));;
		}
		else{
			result.append(now.get(Calendar.DAY_OF_MONTH));
		}
		return result.toString();
	}

	/**
	 * 获得系统当天的日期，日期格式：yyyy-MM-dd０-1
	 * @return
	 */
	public static String getSystemDateReduceOneDay() {
		Calendar now = Calendar.getInstance();
		// Calendar.add moves across month and year ends: on 1 March 2011 this gives '2011-02-28',
		// and on 1 January it gives 31 December of the prior year.
		now.add(Calendar.DATE, -1);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		if(now.get(Calendar.MONTH) + 1 < 10)
			result.append("0").append(now.get(Calendar.MONTH) + 1).append("-");
		else
			result.append(now.get(Calendar.MONTH) + 1).append("-");
		if(now.get(Calendar.DAY_OF_MONTH)<10){
			result.append("0").append(now.get(Calendar.DAY_OF_MONTH));;
		}
		else{
			result.append(now.get(Calendar.DAY_OF_MONTH));
		}
		return result.toString();
	}

	
	/**
	 * 获得系统当前时间 格式yyyy-mm-dd hh:mm:ss
	 * 
	 * @return
	 */
	public static String getSystemDateTime() {
		// Every field is unpadded, so 09:07:03 on 5 March 2011 reads '2011-3-5 9:7:3'. HOUR_OF_DAY
		// is the 24-hour value. Because the width varies, such strings do not order correctly as
		// plain text; compareTime parses them field by field instead.
		Calendar now = Calendar.getInstance();
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}
	/**
	 * 获得系统当前时间加1天,格式yyyy-mm-dd hh:mm:ss
	 * @return
	 */
	public static String getSystemDateTimeAddOneDay() {
		Calendar now = Calendar.getInstance();
		// Adds one calendar day and keeps the clock time; the fields are unpadded as in
		// getSystemDateTime.
		now.add(Calendar.DATE, 1);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}
	/**
	 * 获得系统当前时间，格式yyyy-mm-dd
	 * 
	 * @return
	 */
	public static String getSystemDate() {
		// Date only and unpadded, e.g. '2011-3-5'; getDate produces the same text by cutting
		// getSystemDateTime.
		Calendar now = Calendar.getInstance();
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH));
		return result.toString();
	}
	
	/**
	 * 获得系统当前日期减少6天，格式yyyy-mm-dd
	 * 
	 * @return
	 */
	public static String getSystemDateSeven() {
		Calendar now = Calendar.getInstance();
		// Going back 6 days makes today and the returned date span seven calendar dates: on
		// 2011-3-10 this returns '2011-3-4'.
		now.add(Calendar.DATE, -6);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH));
		return result.toString();
	}

	/**
	 * 获得系统时间向后几分钟,几分钟根据参数
	 * 
	 * @param minute
	 * @return
	 */
	public static String getSystemDateTimeEditMinute(int minute) {
		// minute may be negative to move backwards. Calendar.add carries into hours and days, so
		// 23:50 plus 20 gives 0:10 of the next day.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, minute);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 获得系统前30分钟,格式yyyy-mm-dd hh:mm:ss
	 * 
	 * @return
	 */
	public static String getSystemDateTimeReduceThirtyMinute() {
		Calendar now = Calendar.getInstance();
		// Moves back 30 minutes, carrying into the hour and date: at 0:10 the result is 23:40 of
		// the previous day.
		now.add(Calendar.MINUTE, -30);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 获得系统时间减少1小时,格式yyyy-mm-dd hh:mm:ss
	 * 
	 * @return
	 */
	public static String getSystemDateTimeAddSixThData() {
		Calendar now = Calendar.getInstance();
		// Subtracts one hour from the current time; at 0:30 the result is 23:30 of the previous
		// day.
		now.add(Calendar.HOUR_OF_DAY, -1);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 必须传入格式是 yyyymmdd hh:mm:ss
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean compareTime(String date1, String date2) {
		// 格式化yyyymmdd hh:mm:ss.(ss..)
		String[] dateTime1 = date1.split(" ");
		String[] dateTime2 = date2.split(" ");
		int dateTain1 = dateTime1.length;
		int dateTain2 = dateTime2.length;
		
		String[] yyyymmdd1 = dateTime1[0].split("-");
		String[] yyyymmdd2 = dateTime2[0].split("-");
		int yyyymmdd1Contain=yyyymmdd1.length;
		int yyyymmdd2Contain=yyyymmdd2.length;
		
		// These splits run before the try, so an input with no space throws
		// ArrayIndexOutOfBoundsException to the caller instead of returning false.
		String[] hhmmss1 = dateTime1[1].split(":");
		String[] hhmmss2 = dateTime2[1].split(":");
		
		int hhmmss1Contain = hhmmss1.length;
		int hhmmss2Contain = hhmmss2.length;
		try {
			// Returns true only when date1 is strictly later than date2. Year, month, day, hour
			// and minute are compared as integers and seconds as doubles, so padded and unpadded
			// text both work: '2011-3-5 9:7:3' is later than '2011-03-05 09:07:02.5' because 3.0 >
			// 2.5. Equal times give false, and non-numeric fields are caught and also give false.
			if (Integer.parseInt(yyyymmdd1[0]) > Integer.parseInt(yyyymmdd2[0])) {
				return true;
			} else if (Integer.parseInt(yyyymmdd1[0]) < Integer.parseInt(yyyymmdd2[0])) {
				return false;
			} else if (Integer.parseInt(yyyymmdd1[1]) > Integer.parseInt(yyyymmdd2[1])) {
				return true;
			} else if (Integer.parseInt(yyyymmdd1[1]) < Integer.parseInt(yyyymmdd2[1])) {
				return false;
			} else if (Integer.parseInt(yyyymmdd1[2]) > Integer.parseInt(yyyymmdd2[2])) {
				return true;
			} else if (Integer.parseInt(yyyymmdd1[2]) < Integer.parseInt(yyyymmdd2[2])) {
				return false;
			} else if (Integer.parseInt(hhmmss1[0]) > Integer.parseInt(hhmmss2[0])) {
				return true;
			} else if (Integer.parseInt(hhmmss1[0]) < Integer.parseInt(hhmmss2[0])) {
				return false;
			} else if (Integer.parseInt(hhmmss1[1]) > Integer.parseInt(hhmmss2[1])) {
				return true;
			} else if (Integer.parseInt(hhmmss1[1]) < Integer.parseInt(hhmmss2[1])) {
				return false;
			} else if (Double.parseDouble(hhmmss1[2]) > Double.parseDouble(hhmmss2[2])) {
				return true;
			} else if (Double.parseDouble(hhmmss1[2]) < Double.parseDouble(hhmmss2[2])) {
				return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 获得系统时间减少1天,格式yyyy-mm-dd hh:mm:ss
	 * 
	 * @return
	 */
	public static String getSystemDateTimeReduceOneDay() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, -1);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 获得系统时间减少30天,格式yyyy-mm-dd hh:mm:ss
	 * 
	 * @return
	 */
	public static String getSystemDateTimeReduceThirty() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, -30);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 获得系统时间减少n个月,格式yyyy-mm-dd hh:mm:ss
	 * 
	 * @param n 时间周期：几个月
	 * @return
	 */
	public static String getSystemDateTimeMONTHReduceN(int n) {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MONTH, -n);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 在生成语句时使用此方法将0000-00-00 00:00:00转化为空
	 * 
	 * @return
	 */
	public static String getSystemDateTime(java.sql.Timestamp myTimestamp) {
		// null gives ''. Placeholder values before 1931, such as MIN_TIMESTAMP (1930), also give
		// ''. Otherwise Timestamp.toString returns text like '2011-03-05 09:07:03.0', which
		// deleteTimeTail can trim.
		if (myTimestamp == null)
			return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(myTimestamp.getTime());
		if (calendar.get(Calendar.YEAR) < 1931)
			return "";
		return myTimestamp.toString();
	}

	/**
	 * 将字符串转化为timeStamp
	 * 
	 * @param timeStr
	 *            字符串时间 格式yyyymmdd 00:00:00
	 * @return
	 */
	public static java.sql.Timestamp stringToTimestamp(String timeStr) {
		try {
			// Timestamp.valueOf takes yyyy-[m]m-[d]d hh:mm:ss with an optional fraction. Text it
			// rejects, such as a date with no time part, throws IllegalArgumentException, which is
			// caught here so the method returns null.
			return Timestamp.valueOf(timeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Last number handed out by getUniqString. It is read and written only inside that
	 * synchronized method, so concurrent callers update it one at a time. It starts at 0, so the
	 * first call simply takes the clock value.
	 */
	private static long lastUniqTime = 0;

	/**
	 * 生成唯一id
	 * 
	 * @param flag
	 * @return
	 */
	public static synchronized StringBuffer getUniqString(String flag) {
		// flag is the prefix: flag 'A' at clock 1000 gives 'A1000', and a second call in the same
		// millisecond gives 'A1001'. After a burst of calls the counter can run ahead of the
		// clock, so ids keep increasing. Because the counter is a static field, ids are distinct
		// only within this class loader.
		StringBuffer result = new StringBuffer(flag);
		// The current milliseconds, moved one past the last id's when two calls fall in the same
		// millisecond, so each call gets a new number.
		lastUniqTime = Math.max(lastUniqTime + 1, System.currentTimeMillis());
		result.append(lastUniqTime);
		return result;
	}

	/**
	 * Each '`' becomes '`~' first, so the '`n' added for newlines afterwards is not escaped again;
	 * carriage returns are dropped. 'a`b\r\nc' becomes 'a`~b`nc', and null becomes ''. None of the
	 * patterns contain regex metacharacters, so replaceAll matches them literally.
	 */
	public static String attrString(String str) {
		String result;
		if (str != null) {
			result = str.replaceAll("`", "`~");
			result = result.replaceAll("\r", "");
			result = result.replaceAll("\n", "`n");
		} else
			result = "";
		return result;
	}

	/**
	 * 判断日期字符串
	 * @param dateTime
	 * @return
	 */
	public static String getDatimeString(String dateTime) {
		// Maps null and the three placeholder dates to '2099-12-31'; any other text, valid or not,
		// is returned unchanged.
		if (dateTime == null || dateTime.equals("0000-00-00 00:00:00")
				|| dateTime.equals("0000-00-00") || dateTime.equals("1910-01-01")) {
			dateTime = "2099-12-31";
		}
		return dateTime;
	}
	
	public static String getDate(){
		// Cuts getSystemDateTime at its space, leaving an unpadded date such as '2011-3-5'.
		String date = getSystemDateTime();
		date = date.substring(0, date.indexOf(" "));
		return "".equals(date) ? null : date;
	}

	/**
	 * Rejects only null and the two all-zero placeholders. The text is not parsed, so '1910-01-01'
	 * or 'abc' count as valid.
	 */
	public static boolean validateDate(String dateTime) {
		if (dateTime == null || dateTime.equals("0000-00-00")
				|| dateTime.equals("0000-00-00 00:00:00")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 日期+7天
	 * 
	 * @return
	 */
	public static String getSystemDateTimeAddSevenDay() {
		// Seven days ahead with the same clock time, unpadded, e.g. on 2011-3-28 9:0:0 it gives
		// '2011-4-4 9:0:0'.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, 7);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 根据传递过来的时间，得到时间+7
	 * 
	 * @param time
	 * @return +7后的时间 2011-1-1 12:0:0
	 */
	public static String getAddSevenDayByDateTime(String time) {
		StringBuffer result = new StringBuffer();
		try {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// time must fit yyyy-MM-dd HH:mm:ss; lenient parsing also accepts unpadded text such
			// as '2011-1-1 12:0:0'. If parsing fails, the buffer stays empty and '' is returned.
			now.setTime(sdf.parse(time));
			now.add(Calendar.DATE, 7);
			result.append(now.get(Calendar.YEAR)).append("-");
			result.append(now.get(Calendar.MONTH) + 1).append("-");
			result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
			result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
			result.append(now.get(Calendar.MINUTE)).append(":");
			result.append(now.get(Calendar.SECOND));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 根据传递过来的时间，得到时间+30
	 * 
	 * @param time
	 * @return +30后的时间 ,格式：2011-1-1 12:0:0
	 */
	public static String getAddThirtyDayByDateTime(String time) {
		StringBuffer result = new StringBuffer();
		try {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			now.setTime(sdf.parse(time));
			// Thirty days, not one month: '2011-01-31 12:00:00' gives '2011-3-2 12:0:0'.
			now.add(Calendar.DATE, 30);
			result.append(now.get(Calendar.YEAR)).append("-");
			result.append(now.get(Calendar.MONTH) + 1).append("-");
			result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
			result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
			result.append(now.get(Calendar.MINUTE)).append(":");
			result.append(now.get(Calendar.SECOND));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 根据传递过来的时间，得到时间+或者减去天数
	 * 
	 * @param time
	 * @param daycount
	 * @return 计算后的时间 ,格式：2011-1-1 12:0:0
	 */
	public static String getAddOneDayByDate(String time, int daycount) {
		StringBuffer result = new StringBuffer();
		try {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			now.setTime(sdf.parse(time));
			// daycount is signed: '2011-03-28 10:50:00' with -30 gives '2011-2-26 10:50:0'. A
			// parse failure returns ''.
			now.add(Calendar.DATE, daycount);
			result.append(now.get(Calendar.YEAR)).append("-");
			result.append(now.get(Calendar.MONTH) + 1).append("-");
			result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
			result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
			result.append(now.get(Calendar.MINUTE)).append(":");
			result.append(now.get(Calendar.SECOND));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 获取系统时间+30天
	 * 
	 * @return
	 */
	public static String getSystemDateTimeAddThirtyDay() {
		Calendar now = Calendar.getInstance();
		// Thirty days ahead of now with the same clock time; the fields are unpadded.
		now.add(Calendar.DATE, 30);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 获得系统时间减少10分,格式yyyy-mm-dd hh:mm:ss
	 * 
	 * @return
	 */
	public static String getSystemDateTimeReduceTenMinutes() {
		Calendar now = Calendar.getInstance();
		// Moves back ten minutes, carrying into the hour and date as needed.
		now.add(Calendar.MINUTE, -10);
		StringBuffer result = new StringBuffer();
		result.append(now.get(Calendar.YEAR)).append("-");
		result.append(now.get(Calendar.MONTH) + 1).append("-");
		result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}

	/**
	 * 传递时间和小时 得到添加小时后的时间
	 * 
	 * @param time
	 * @param hour
	 * @return
	 */
	public static String getSystemDateTimeAddHour(String time, int hour) {
		StringBuffer result = new StringBuffer();
		try {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			now.setTime(sdf.parse(time));
			// hour may be negative. Adding to HOUR_OF_DAY rolls the date, so '2011-03-28 22:00:00'
			// plus 3 gives '2011-3-29 1:0:0'.
			now.add(Calendar.HOUR_OF_DAY, hour);
			result.append(now.get(Calendar.YEAR)).append("-");
			result.append(now.get(Calendar.MONTH) + 1).append("-");
			result.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
			result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
			result.append(now.get(Calendar.MINUTE)).append(":");
			result.append(now.get(Calendar.SECOND));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 得到时间差 time1 和time2 time1-time2 默认时间格式：2011-03-28 10:50:00
	 * 
	 * @param time1
	 * @param time2
	 * @return long类型的差值
	 */
	public static long getSystemTimeAndDateDiscrepancyHour(String time1,
			String time2) {
		// Returns time1 minus time2 in milliseconds: '2011-03-28 10:50:00' minus '2011-03-28
		// 09:50:00' is 3600000. If either string fails to parse the result is 0, the same as for
		// equal times.
		long result = 0l;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Calendar now = Calendar.getInstance();
			now.setTime(df.parse(time1));

			Calendar beforeTime = Calendar.getInstance();
			beforeTime.setTime(df.parse(time2));

			result = now.getTimeInMillis() - beforeTime.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检查时间date类型，是否是今天 @param time yyyy-MM-dd @return
	 */
	public static boolean checkDateIsToday(String time) {
		// Both sides are compared as formatted yyyy-MM-dd text. The parser stops after the date,
		// so any time part in the input is ignored. Unparsable input gives false.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String systemTime = sdf.format(Calendar.getInstance().getTime());

			Calendar now = Calendar.getInstance();
			now.setTime(sdf.parse(time));
			return systemTime.equals(sdf.format(now.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检查时间date类型是否是昨天 @param time yyyy-MM-dd @return
	 */
	public static boolean checkDateIsYestoday(String time) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String systemTime = sdf.format(Calendar.getInstance().getTime());

			Calendar now = Calendar.getInstance();
			now.setTime(sdf.parse(time));
			// Moving the given date forward one day and comparing it with today handles month and
			// year ends: '2011-02-28' counts as yesterday on 2011-03-01.
			now.add(Calendar.DATE, 1);
			return systemTime.equals(sdf.format(now.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 格式化系统日期 通过SimpleDateFormat
	 * 
	 * @return
	 */
	public static String getFormatSystemDate() {
		// Padded yyyy-MM-dd, e.g. '2011-03-05'.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar now = Calendar.getInstance();
		return sdf.format(now.getTime());
	}

	public static String getFormatSystemDateTime() {
		// Padded, 24-hour text, e.g. '2011-03-05 09:07:03'; unlike getSystemDateTime, it has fixed
		// width.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar now = Calendar.getInstance();
		return sdf.format(now.getTime());
	}

	public static String getFormatSystemDateTimeNoHeng() {
		// Fourteen digits with no separators, e.g. '20110305090703'.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar now = Calendar.getInstance();
		return sdf.format(now.getTime());
	}

	/**
	 * 两时间天数之差 默认时间格式：2011-03-28
	 * 
	 * @param time1
	 * @param time2
	 * @return long类型的天数
	 */
	public static int daysBetween(String time1, String time2) {
		// Returns time2 minus time1 in whole days: '2011-03-20' to '2011-03-28' gives 8, and the
		// reverse gives -8. A same-day pair gives 1. Because a parse exception skips that
		// adjustment, 0 comes only from a failed parse.
		long result = 0l;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Whole days parsed in UTC, which has no daylight saving, so each day is 24 hours.
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar now = Calendar.getInstance();
			now.setTime(df.parse(time1));

			long millis1 = now.getTimeInMillis();
			now.setTime(df.parse(time2));

			long millis2 = now.getTimeInMillis();

			result = (millis2 - millis1) / (1000 * 3600 * 24);
			if(result==0){//同一天，则为1，代码第一天
				result=1L;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.parseInt(String.valueOf(result));
	}
	
	/**
	 * 两时间天数之差 默认时间格式：2011-03-28
	 * 
	 * @param time1
	 * @param time2
	 * @return long类型的天数
	 */
	public static int getDaysBetween(String time1, String time2) {
		// Same as daysBetween without the same-day rule, so equal dates and unparsable input both
		// give 0.
		long result = 0l;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Whole days parsed in UTC, which has no daylight saving, so each day is 24 hours.
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar now = Calendar.getInstance();
			now.setTime(df.parse(time1));

			long millis1 = now.getTimeInMillis();
			now.setTime(df.parse(time2));

			long millis2 = now.getTimeInMillis();

			result = (millis2 - millis1) / (1000 * 3600 * 24);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.parseInt(String.valueOf(result));
	}


	/**
	 * 两时间天数之差 默认时间格式：2011-03-28
	 * 
	 * @param time1
	 * @param time2
	 * @return long类型的天数,如2011-3-20 2011-3-20 为同一天
	 */
	public static int getDaysBetweenMax(String time1, String time2) {
		// '2011-03-20' and '2011-03-22' give 2, and equal dates give 0. As in the other day
		// counters, a failed parse also returns 0.
		long result = 0l;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Whole days parsed in UTC, which has no daylight saving, so each day is 24 hours.
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar now = Calendar.getInstance();
			now.setTime(df.parse(time1));

			long millis1 = now.getTimeInMillis();
			now.setTime(df.parse(time2));

			long millis2 = now.getTimeInMillis();

			long minSecond=millis2 - millis1;
			result = minSecond / (1000 * 3600 * 24);
			// Any remainder rounds the day count up, so 1 day 1 second gives 2; a negative delta
			// leaves a negative remainder, which is never rounded. Dates parsed in UTC leave none.
			if(minSecond%(1000*3600*24)>0){//如果有余数，不为一天就加上1
				result+=1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.parseInt(String.valueOf(result));
	}
	

	/**
	 * 得到系统当前月的第一天
	 * @return
	 */
	public static String getSystemDateThisMonthBeginDate(){
		StringBuffer result=new StringBuffer();
		try {
			Calendar calendar=Calendar.getInstance();
			// Setting DAY_OF_MONTH to 1 keeps the month and year; the output is padded, e.g.
			// '2011-03-01'.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			result.append(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	/**
	 * 得到系统当前月的最后一天
	 * @return
	 */
	public static String getSystemDateThisMonthEndDate(){
		StringBuffer result=new StringBuffer();
		try {
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// roll changes the day field without carrying into the month, so rolling day 1 back by
			// one wraps to the last day of the same month: 31 for March, 29 for February 2024. add
			// would reach the previous month's last day instead.
			calendar.roll(Calendar.DATE, -1);
			result.append(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
	

	/**
	 * 检查两时间是否在同一星期
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean checkDatesAndDatesInOneWeek(String time1,String time2){
		boolean result=false;
		try {
			
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date d1=sdf.parse(time1);
			Date d2=sdf.parse(time2);
			Calendar calendar1=Calendar.getInstance();
			Calendar calendar2=Calendar.getInstance();
			// Weeks are counted from Monday. Within one calendar year, only WEEK_OF_YEAR is
			// compared. When the years differ by exactly one, the earlier date must be in December
			// (MONTH 11), because the last December days can carry week 1 of the following year
			// and so match early-January dates. Years further apart give false, and so does a
			// parse failure.
			calendar1.setFirstDayOfWeek(Calendar.MONDAY);
			calendar2.setFirstDayOfWeek(Calendar.MONDAY);
			calendar1.setTime(d1);
			calendar2.setTime(d2);
			int comYear=calendar1.get(Calendar.YEAR)-calendar2.get(Calendar.YEAR);
			if(comYear==0){ 
				result=calendar1.get(Calendar.WEEK_OF_YEAR)==calendar2.get(Calendar.WEEK_OF_YEAR)?true:false;
			}
			else if(comYear==1){//time1 跨年情况 12月 
				result=calendar2.get(Calendar.MONTH)==11?calendar1.get(Calendar.WEEK_OF_YEAR)==calendar2.get(Calendar.WEEK_OF_YEAR)?true:false:false;
			}
			else if(comYear==-1){//time2 跨年情况
				result=calendar1.get(Calendar.MONTH)==11?calendar1.get(Calendar.WEEK_OF_YEAR)==calendar2.get(Calendar.WEEK_OF_YEAR)?true:false:false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 检查两时间是否在一天
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean checkInOneDay(String time1,String time2){
		boolean result=false;
		try {
			// The parser stops after the date, so '2011-03-20 23:00:00' and '2011-03-20 01:00:00'
			// share a day. Reformatting turns '2011-3-20' and '2011-03-20' into the same text
			// before equals. Unparsable input gives false.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar1=Calendar.getInstance();
			calendar1.setTime(sdf.parse(time1));
			String fomatTime1=sdf.format(calendar1.getTime());
			Calendar calendar2=Calendar.getInstance();
			calendar2.setTime(sdf.parse(time2));
			String formatTime2=sdf.format(calendar2.getTime());
			result=fomatTime1.equals(formatTime2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取系统时间 格式：hh:mm:ss
	 * @return
	 */
	public static String getSystemTime() {
		Calendar now = Calendar.getInstance();
		StringBuffer result = new StringBuffer();
		// Unpadded 24-hour time, e.g. '9:7:3'.
		result.append(now.get(Calendar.HOUR_OF_DAY)).append(":");
		result.append(now.get(Calendar.MINUTE)).append(":");
		result.append(now.get(Calendar.SECOND));
		return result.toString();
	}
    /**
     * 比较两日期， 日期格式为 "yyyy-MM-dd"
     * @param date1
     * @param date2
     * @return true 如果date1 比 date2 小
     */
    public static boolean compareFormatDate(String date1,String date2) {
    	boolean returnValue = false;
    	try {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			cal1.setTime(sdf.parse(date1));
			cal2.setTime(sdf.parse(date2));
			// Strictly before, so equal dates give false. Parse failures are swallowed silently
			// and also give false, so false alone does not mean date1 is later.
			returnValue = cal1.before(cal2);
		} catch (Exception e) {
		}
		return returnValue;
    }
    /**
     * 比较两日期， 日期格式为 "yyyy-MM-dd hh:mm:ss"
     * @param date1
     * @param date2
     * @return true 如果date1 比 date2 小
     */
    public static boolean compareFormatTime(String date1,String date2) {
    	boolean returnValue = false;
    	try {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cal1.setTime(sdf.parse(date1));
			cal2.setTime(sdf.parse(date2));
			// Same rule as compareFormatDate at second precision: equal times and unparsable input
			// both give false.
			returnValue = cal1.before(cal2);
		} catch (Exception e) {
		}
		return returnValue;
    }
    
    /**
     * 获取指定日期加上几天
     * @param date yyyyy-MM-dd 格式，例如2011-12-12
     * @param dayCount
     * @return
     */
	public static String getDateAddDayCount(String date, int dayCount) {
		String returnValue = "";
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			cal.setTime(sdf.parse(date));
			// dayCount is signed and the output is padded: '2011-12-30' plus 3 gives '2012-01-02'.
			// A failure returns ''.
			cal.add(Calendar.DATE, dayCount);
			returnValue = sdf.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	public static String getDatetimeAddDayCount(String datetime, int dayCount) {
		String returnValue = "";
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cal.setTime(sdf.parse(datetime));
			// Like getDateAddDayCount, but it keeps the clock time in padded yyyy-MM-dd HH:mm:ss
			// form.
			cal.add(Calendar.DATE, dayCount);
			returnValue = sdf.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
    
	public static long getDaycountBetweenTimes(String time1, String time2, boolean hasMinute){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long returnValue = 0l;
		try {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(sdf.parse(time1));
			cal2.setTime(sdf.parse(time2));
			// Counts time2 minus time1 in days, truncated toward zero. '2011-03-20 10:00:00' to
			// '2011-03-21 11:00:00' gives 1, or 2 when hasMinute is set. A negative delta leaves a
			// negative remainder, so it is never rounded. A parse failure gives 0.
			long delta = cal2.getTimeInMillis() - cal1.getTimeInMillis();
			returnValue = delta / (1000 * 3600 * 24);
			if(hasMinute && (delta % (1000 * 3600 * 24)) > 0){//如果有余数，不为一天就加上1
				returnValue += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	public static long computeMinuteBetweenDateWithToday(String date, int minuteWithExtraHour){
		long deltaSec = computeSecondBetweenDateWithToday(date);
		long result = deltaSec / 60;
		long remainSec = deltaSec % 60;
		// Leftover seconds add minuteWithExtraHour, not 1. A 125 s gap gives 2 +
		// minuteWithExtraHour: 3 when it is 1, 62 when it is 60.
		if(remainSec > 0){
			result += minuteWithExtraHour;
		}
		return result;
	}
    public static long computeSecondBetweenDateWithToday(String date){
    	Calendar nowDate = Calendar.getInstance();
    	Calendar prevDate = Calendar.getInstance();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
			prevDate.setTime(sdf.parse(date));
		} catch (Exception e) {
		}
    	// The swap puts the later calendar in nowDate, so the result is the gap in whole seconds
    	// without sign, whether date is past or future. If parsing failed, prevDate keeps its own
    	// reading of now, taken just after nowDate, so the gap is about 0.
    	if(!prevDate.before(nowDate)){
    		Calendar swap = prevDate;
    		prevDate = nowDate;
    		nowDate = swap;
    	}
    	return (nowDate.getTimeInMillis() - prevDate.getTimeInMillis()) / (1000);
    }

    public static String getTimeAddMillisTime(String time, long milli){
    	String result = null;
    	try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cal.setTime(sdf.parse(time));
			// milli may be negative; '2011-03-28 10:50:00' plus 90000 gives '2011-03-28 10:51:30'.
			// The result is null if parsing fails.
			cal.setTimeInMillis(cal.getTimeInMillis() + milli);
			result = sdf.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }
    /**
     * 将yyyy-MM-dd HH:mm:ss格式的时间转换为毫秒数，解析失败返回0
     * @param time
	 * @return
	 */
    public static long getTimeMillisTime(String time){
    	//毫秒级
    	long st=0;
    	try {
    		Calendar cal = Calendar.getInstance();
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		// The text is read in the JVM default time zone, so the epoch value depends on that
    		// zone.
    		cal.setTime(sdf.parse(time));
    		st=cal.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return st;
    }

    /**
     * 计算date1与date2之间相差的分钟数 (date1-date2)，有余数时加上minuteWithExtraHour
     * @param date1
     * @param date2
     * @param minuteWithExtraHour
     * @return
     */
    public static long computeMinuteBetweenDate1WithDate2(String date1, String date2, int minuteWithExtraHour){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	long result = 0L;
    	try {
			Calendar cal1 = Calendar.getInstance();
	    	cal1.setTime(sdf.parse(date1));
	    	Calendar cal2 = Calendar.getInstance();
	    	cal2.setTime(sdf.parse(date2));
	    	long delta = cal1.getTimeInMillis() - cal2.getTimeInMillis();
	    	// A 150 s gap with minuteWithExtraHour 60 gives 2 + 60 = 62, and an exact 120 s gives
	    	// 2. If date1 is earlier, the delta is negative, division truncates toward zero and
	    	// the remainder is never positive, so -150 s gives -2 with nothing added.
	    	result = delta / 60000 + (delta % 60000 > 0 ? 1 : 0) * minuteWithExtraHour;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }
    // 获得本周一的日期
    public static String getThisWeekMonDay() {
    	// Digits are not pattern letters, so '00:00:00' is emitted literally and the time is
    	// always midnight.
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Calendar cal=Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting 1 gives Monday=1 through
		// Saturday=6, and Sunday's 0 becomes 7 so Sunday belongs to the week that began six days
		// earlier. Stepping back d - 1 days lands on Monday: Wednesday (d = 3) goes back 2 days.
		int d=cal.get(Calendar.DAY_OF_WEEK)-1;
		if(d==0)d=7;
		cal.add(Calendar.DATE, -d+1);
		return sdf.format(cal.getTime());
	}

    public static long getCurrentTimeInSecond(){
    	Calendar cal = Calendar.getInstance();
    	// Whole seconds since the epoch; the milliseconds are truncated.
    	long result = cal.getTimeInMillis() / 1000L;
    	return result;
    }
    
    public static String removeTimeHeng(String date){
    	// Builds compact yyyyMMddHHmmss text from loosely formatted input by zero-padding each
    	// one-digit part, so '2011-3-5 9:7:3' becomes '20110305090703'. The input needs a space
    	// and a time part, or the index [1] throws ArrayIndexOutOfBoundsException. Parts of any
    	// other length are copied as they are.
    	String[] dateTime = date.split(" ");
    	String[] yyymmdd = dateTime[0].split("-");
    	String[] hhMMss = dateTime[1].split(":");
    	StringBuffer result = new StringBuffer();
    	for(int i = 0; i < yyymmdd.length; i++){
    		String part = yyymmdd[i];
    		if(part.length() == 1){
    			part = "0" + part;
    		}
    		result.append(part);
    	}
    	for(int i = 0; i < hhMMss.length; i++){
    		String part = hhMMss[i];
    		if(part.length() == 1){
    			part = "0" + part;
    		}
    		result.append(part);
    	}
    	return result.toString();
    }
    /**
	 * 24小时格式化系统时间，去掉-
	 * @return
	 */
	public static String get24FormatSystemDateTimeNoHeng(){
		// Same output as getFormatSystemDateTimeNoHeng, e.g. '20110305210703' at 9:07:03 pm.
		SimpleDateFormat sdf24 = new SimpleDateFormat("yyyyMMddHHmmss");// 24小时制 
		Calendar now = Calendar.getInstance();
		return sdf24.format(now.getTime());
	}
	 /**
     * 返回当前的月曜日
     * @return
     */
    public static String getMondayOfThisWeek() {
		Calendar c = Calendar.getInstance();
		// Same Monday calculation as getThisWeekMonDay; here the midnight suffix is appended as
		// text instead of coming from the pattern.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0)
			dayOfWeek = 7;
		c.add(Calendar.DATE, -dayOfWeek + 1);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(c.getTime())+ " 00:00:00";
   }
    
    /**
	 * 返回时间间隔 2:1:20 时:分:秒
	 * @param millis 单位毫秒
	 * @return
	 */
    public static String formatDuring(long millis) {
    	long time = millis;      
    	// Whole days count as hours, so 90000000 ms (one day and one hour) formats as 25:0:0, and
    	// the fields carry no zero padding.
    	long hours = time / (60*60*1000);      
    	// The remainders keep minutes and seconds in 0 to 59, while hours are not bounded; a
    	// negative millis gives negative fields.
    	long minutes = (time % (60*60*1000)) / (60*1000);      
    	long seconds = (time % (60*1000)) / 1000;    
    	return hours + ":" + minutes + ":" + seconds;
    }
	
	/**
	 * 去掉时间尾部的.0
	 * @param date
	 * @return
	 */
	public static String deleteTimeTail(String date){
		String returnValue = date;
		// Cuts at the first '.0', so Timestamp text '2011-03-05 09:07:03.0' becomes '2011-03-05
		// 09:07:03'. A fraction such as '.05' is dropped too, '.5' is kept, and null passes
		// through.
		if(date != null && date.indexOf(".0") != -1){
			returnValue = date.substring(0, date.indexOf(".0"));
		}
		return returnValue;
	}
	
	 
    /**
     * 计算一个时间戳到现在的时间的分数
     * @param timestamp
     * @return
     */
     public static long computeMinuteBetweenTimestampWithSystemTimestamp(long timestamp){
		// timestamp is in epoch milliseconds. Partial minutes are truncated toward zero, so 90 s
		// ago gives 1, and a future value gives a negative result.
		long thisTimestamp = System.currentTimeMillis();
		long delta = (thisTimestamp - timestamp);
		return delta / (1000 * 60);
    }
     /**
      * 检查当前时间戳内的是否有蓝钻提醒
      * @param timeType
      * @param times 卡到期时间戳
      * @return 0不提示，1提示
      */
     public static int checkQQGameBlueVipTip(int timeType,int times){
    	int flag=0;
    	long tip=0;
    	// The gap is taken without sign, so the order of the arguments does not matter. A gap of
    	// exactly 259200 still returns 1 and 259201 returns 0; for example, 100000 and 300000
    	// differ by 200000, so 1 is returned.
    	if(timeType>times){
    		tip=timeType-times;
    	}
    	else{
    		tip=times-timeType;
    	}
    	//相差超过3天(259200秒)不提示
    	if(tip>259200){
    		flag=0;
    	}
    	else{//三天内提示
    		flag=1;
    	}
     	return flag;
    }
	 
}
