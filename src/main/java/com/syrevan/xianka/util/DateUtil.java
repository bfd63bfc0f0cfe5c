/*
 * Static helpers that turn epoch milliseconds, seconds and date strings into display text, and
 * back into milliseconds or Date objects. They also compute minute gaps, ages and zodiac signs.
 * Only formatNow uses the shared static dateTimeFormat; the other formatting methods build their
 * own SimpleDateFormat on each call. Several methods swallow ParseException and return a fallback
 * (0, null, the first sign or a substring) instead of failing. The relative-time methods read
 * System.currentTimeMillis() when called, so the same input gives different text as time passes.
 */
package com.syrevan.xianka.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期相关辅助工具类
 *
 */
public class DateUtil {
	
	/**
	 * 日期时间格式化类
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * 获取现在时间
	 *
	 * @return 返回短时间字符串
	 */
	public static String formatNow() {

		Date currentTime = new Date(System.currentTimeMillis());

		// The pattern has no separators, so the result is a 14-digit string that starts with the
		// four-digit year and ends with the seconds.
		return dateTimeFormat.format(currentTime);
	}
	
	/**
	 * 格式化显示时间
	 * @param times
	 */
	public static String formatMillis(Long times) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(times));
	}

	/**
	 * 将日期字符串转换成毫秒（long）
	 *
	 * @param time
	 *            2014-1-7 04:08:46
	 */
	public static long parseToMillis(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The result stays 0 when the text cannot be parsed, so a failed parse returns the same
		// value as the epoch instant.
		long result = 0;
		try {
			result = format.parse(time).getTime();
		} catch (ParseException e) {
		}
		return result;
	}
	
	/**
     * 日期格式字符串转换成Date对象
     * @param dateStr  需要转换的日期格式字符串
     * @param format  日期格式
     */
    public static Date parseDateWithPattern(String dateStr, String format) {
        // The date stays null when dateStr does not match format, and the caller receives that
        // null.
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            
        }
        return date;
    }

    /**
     * 计算两个时间差，返回的是的分钟数
     *
     * @param earlyDate
     * @param lateDate
     */
    public static long minutesBetween(Date earlyDate, Date lateDate) {

        long minutes = 0;

        // If either argument is null, the method returns 0 minutes.
        if (earlyDate == null || lateDate == null) {
            return minutes;
        }

        long millisInterval = 0;
        if (lateDate.getTime() >= earlyDate.getTime()) {
            millisInterval = lateDate.getTime() - earlyDate.getTime();
        } else if (lateDate.getTime() < earlyDate.getTime()) {
            // A late date before the early one is treated as the next day's clock time: early
            // 23:50 and late 00:10 on the same date give -85,200,000 + 86,400,000 = 1,200,000 ms,
            // which is 20 minutes.
            millisInterval = lateDate.getTime() + 86400000 - earlyDate.getTime();
        }
        // Integer division drops partial minutes, so 119,999 ms gives 1.
        minutes = Math.abs(millisInterval) / (1000 * 60);
        return minutes;
    }
	
	/**
     * 将秒数转换成时分秒的显示
     *
     * @param totalTime 总共时间（秒）
     */
    public static String formatSeconds(int totalTime) {
        
        // Zero and negative inputs both show as "00:00".
        if (totalTime <= 0) {
            return "00:00";
        }
        
        String timeStr = "";
        int second,
        minute = totalTime / 60;
        
        // Under an hour the output is mm:ss; for 125 seconds, minute is 2 and second is 5, giving
        // "02:05".
        if (minute < 60) { // 不足1个小时
            second = totalTime % 60;
            timeStr = padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else { // 不少于1个小时
            int hour = 0;
            hour = minute / 60;
            
            // 大于99小时以99小时为最大单位
            if (hour > 99) {
                // Any total of 360,000 seconds or more has hour above 99 and is clamped to this
                // fixed string.
                return "99:59:59";
            }
            
            minute = minute % 60;
            // For 3725 seconds, minute starts at 62, hour is 1 and minute becomes 2, so second is
            // 3725 - 3600 - 120 = 5, giving "01:02:05".
            second = totalTime - hour * 3600 - minute * 60;
            
            timeStr = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
        
        return timeStr;
    }
    
    /**
     * 0-9之间的数字转换成0x显示
     *
     * @param value
     */
    public static String padTwoDigits(int value) {
        // Only 0 to 9 get a leading zero; negative values and values of 10 or more come back
        // unchanged.
        if (value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        }
        return value + "";
    }

    /**
     * The span is split into days, hours, minutes and seconds, and each zero unit is left out:
     * 90,061,000 ms gives "1天1小时1分1秒". A span under one second gives an empty string.
     */
    public static String formatMillisSpan(Long millis){
	    Integer second = 1000;
	    Integer minute = second * 60;
        Integer hour = minute * 60;
        Integer day = hour * 24;

        Long tempDay = millis / day;
        Long tempHour = (millis - tempDay * day) / hour;
        Long tempMinute = (millis - tempDay * day - tempHour * hour) / minute;
        Long tempSecond = (millis - tempDay * day - tempHour * hour - tempMinute * minute)/second;

        StringBuffer builder = new StringBuffer();
        if(tempDay > 0 ){
            builder.append(tempDay +"天");
        }
        if(tempHour > 0){
            builder.append(tempHour +"小时");
        }
        if(tempMinute > 0){
            builder.append(tempMinute + "分");
        }
        if(tempSecond > 0){
            builder.append(tempSecond + "秒");
        }
        return builder.toString();
    }

    	/**
	 * 聊天时间显示(精确到日期)
	 * 
	 * @param timestamp
	 */
	public static String formatTimestamp(Long timestamp) {

		// Any timestamp less than a minute old gives "刚刚", and so does any timestamp in the
		// future, because the difference is then negative.
		if (System.currentTimeMillis() - timestamp < 1000 * 60) {
			return "刚刚";
		}

		String time = null;
		String result = null;

		try {
			Date currentTime = new Date();
			currentTime.setTime(timestamp);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String dateString = formatter.format(currentTime);// 完整时间
			// In the "yyyy-MM-dd HH:mm:ss" text, indexes 11 to 16 hold HH:mm and indexes 5 to 16
			// hold MM-dd HH:mm.
			time = dateString.substring(11, 16);// 时分
			result = dateString.substring(5, 16);// 月日 时分
		} catch (Exception e) {
			return "";
		}

		// 第一段：1天之内，显示时间
		if (System.currentTimeMillis() - timestamp < 86400000) {
			return time;
		} else {
			return result;
		}
	}
	
	/**
	 * 通过生日计算年龄
	 * @param birthDay 2017-01-01
	 * @throws Exception 
	 */
    public static int calculateAge(String birthDay) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // An unparseable birthday throws ParseException, which leaves the method through its
        // throws clause.
        Date birthDate = format.parse(birthDay);
        Calendar cal = Calendar.getInstance();
        
        //出生日期晚于当前时间，无法计算
        if (cal.getTime().before(birthDate)) {     
            throw new IllegalArgumentException(
                "The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR); //当前年份
        int monthNow = cal.get(Calendar.MONTH);  //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期
        // Today's fields must be read before cal is reused for the birth date, because setTime
        // overwrites them.
        cal.setTime(birthDate);
      
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;   //计算整岁数  
        
        // Months are zero-based on both sides, and a year is subtracted while this year's birthday
        // is still ahead: with today March 5 and a birthday of March 10, the months match and 5 <
        // 10, so the age drops by one.
        if (monthNow <= monthBirth) {  
            if (monthNow == monthBirth) {   
                if (dayOfMonthNow < dayOfMonthBirth) age--;//当前日期在生日之前，年龄减一  
            } else {   
                age--;//当前月份在生日之前，年龄减一  
            }  
        }  
        return age;
    }
    
    /**
     * There are 13 names with the same sign first and last, so December (month index 11) plus one
     * reaches index 12 and never runs past the end.
     */
    private static final String constellationNames[] = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    
    /**
     * Each month index maps to its first day of the next sign: January 19 is below 20 and gets
     * index 0, while January 20 gets index 1.
     */
    private static final int constellationDayBoundaries[] = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    
    /**
     * 通过生日返回星座
     * @param birthDay 
     */
    public static String getConstellation(String birthDay) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The first name is kept as the result when the birthday cannot be parsed.
        String result = constellationNames[0];
        try {
        	Date birthDate = format.parse(birthDay);
            Calendar cal = Calendar.getInstance();
            cal.setTime(birthDate);
            int monthOfBirth = cal.get(Calendar.MONTH);
            int dayOfBirth = cal.get(Calendar.DAY_OF_MONTH);
            if (dayOfBirth < constellationDayBoundaries[monthOfBirth]) {
                result = constellationNames[monthOfBirth];
            }else{
                result = constellationNames[monthOfBirth + 1];
            }
		} catch (ParseException e) {
			
		}
        return result;
    }
    
    //当前时间和间隔时间(秒单位)
	public static String formatSecondsAgo(String timeStamp) {
        String strNMinsAgo = "";
		// The input is epoch seconds as text and is scaled by 1000; non-numeric text throws
		// NumberFormatException from the Long constructor.
		Long timeStampLong = new Long(timeStamp);
		Date otherTime = new Date(timeStampLong * 1000);  
	    Date currentTime = new Date(System.currentTimeMillis());
        long diffAbs= 0;
        if (currentTime.getTime()>= otherTime.getTime()) {
            diffAbs = currentTime.getTime()- otherTime.getTime();
        } else if (currentTime.getTime() < otherTime.getTime()) {
            // As in minutesBetween, a future time is shifted back by one day before the gap is
            // measured.
            diffAbs = (currentTime.getTime() + 86400000)- otherTime.getTime();
        }
        
        // Gaps over 24 hours return an empty string; gaps over 60 minutes show whole hours, so 90
        // minutes gives "1小时", and exactly 60 minutes still gives "60分钟".
        if(Math.abs(diffAbs)/ (1000 * 60) > 24*60){
	    	return "";
	    }else if(Math.abs(diffAbs)/ (1000 * 60) > 60){
	    	
	    	strNMinsAgo = Math.abs(diffAbs)/ (1000 * 60 * 60) + "小时";
	    }else{
	    	strNMinsAgo = Math.abs(diffAbs)/ (1000 * 60) + "分钟";
	    }

        return strNMinsAgo;
    }    
	
	// 格式化消息时间【今天、明天、后天】
	public static String formatNearDay(String date) {
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateTime = null;
		try {
			dateTime = sdfTime.parse(date);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateTime);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			// Adding the zone's raw offset before dividing by a day's milliseconds gives local day
			// numbers, so a difference of 0, 1 or 2 selects 今天, 明天 or 后天.
			int timeZoneOffset  = Calendar.getInstance().getTimeZone().getRawOffset();
			long nowDay = (System.currentTimeMillis() + timeZoneOffset)/ (1000 * 60 * 60 * 24);
			long delDay = (dateTime.getTime() + timeZoneOffset)/ (1000 * 60 * 60 * 24);
			if (delDay - nowDay == 0) {
				return "今天 " + String.format("%02d", hour) + ":" + String.format("%02d", min);
			}
			if (delDay - nowDay == 1) {
				return "明天 " + String.format("%02d", hour) + ":" + String.format("%02d", min);
			}
			if (delDay - nowDay == 2) {
				return "后天 " + String.format("%02d", hour) + ":" + String.format("%02d", min);
			}
            
			// Removing the year and seconds turns "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm"; past
			// days and days further ahead end up here.
			return date.substring(5, date.length()-3);
		} catch (ParseException e) {

		}
		// When parsing fails, the same substring is cut from the raw input, so the input must
		// still be at least eight characters long.
		return date.substring(5, date.length()-3);
	}
	
	/**
	 * 按发表时间顺序列表
	 * 
	 * @param time
	 */
	public static String formatRelativeTime(long time) {
		String result = " ";

		// 发表的时间
		String postTime = "";
		Date currentTime = new Date();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			currentTime.setTime(time);
			// postTime is formatted in the default time zone, while the calendars below compare
			// fields in fixed GMT+8.
			postTime = formatter.format(currentTime);
		} catch (Exception e) {
			return " ";
		}

		// 设置日历
		Calendar postTimeCal = Calendar.getInstance(TimeZone
				.getTimeZone("GMT+8:00"));
		// 得到毫秒数
		postTimeCal.setTimeInMillis(time);
		// 当前时间的毫秒数
		long nowTime = System.currentTimeMillis();

		Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		nowCal.setTimeInMillis(nowTime);

		int postTimeYear = postTimeCal.get(Calendar.YEAR); // 发表的实际年份
		int postTimeMonth = postTimeCal.get(Calendar.MONTH) + 1; // 发表的实际月份
																	// 月份从0开始
		int postTimeDay = postTimeCal.get(Calendar.DAY_OF_MONTH); // 发表的实际日期

		int postTimeHour = postTimeCal.get(Calendar.HOUR_OF_DAY); // 发表的实际小时

		int postTimeMinute = postTimeCal.get(Calendar.MINUTE); // 发表的实际分钟

		int nowTimeYear = nowCal.get(Calendar.YEAR); // 现在的实际年份
		int nowTimeMonth = nowCal.get(Calendar.MONTH) + 1; // 现在的实际月份 月份从0开始
		int nowTimeDay = nowCal.get(Calendar.DAY_OF_MONTH); // 现在的实际日期
		int nowTimeHour = nowCal.get(Calendar.HOUR_OF_DAY); // 现在的实际小时

		int nowTimeMinute = nowCal.get(Calendar.MINUTE); // 现在的实际分钟

		// A different year or month skips the relative text and returns "MM-dd HH:mm".
		if (nowTimeYear == postTimeYear) {
			if (nowTimeMonth == postTimeMonth) {
				if (nowTimeDay == postTimeDay) {
					if (nowTimeHour == postTimeHour) {
						// Within the same hour the minute gap is bucketed: 12 minutes gives
						// "10分钟前".
						int delMinute = nowTimeMinute - postTimeMinute;
						if (delMinute < 5) {
							return "刚刚";
						}
						if (delMinute >= 5 && delMinute < 10) {
							return "5分钟前";
						}
						if (delMinute >= 10 && delMinute < 15) {
							return "10分钟前";
						}
						if (delMinute >= 15 && delMinute < 30) {
							return "15分钟前";
						}
						if (delMinute >= 30) {
							return "30分钟前";
						}
					} else {
						// Only the hour fields are compared, so a post at 10:59 viewed at 11:01
						// gives "1小时前".
						int delHour = nowTimeHour - postTimeHour;
						return delHour + "小时前";
					}
				} else if (nowTimeDay == postTimeDay + 1) {
					result = "1天前";
				} else if (nowTimeDay == postTimeDay + 2) {
					result = "2天前";
				} else if (nowTimeDay == postTimeDay + 3) {
					result = "3天前";
				} else {
					return postTime.substring(5, 16);
				}
			} else {
				return postTime.substring(5, 16);
			}
		} else {
			return postTime.substring(5, 16);
		}
		return result;
	}
}
