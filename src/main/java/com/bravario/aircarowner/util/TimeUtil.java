/*
 * Time helpers on Calendar, Date and SimpleDateFormat, mostly in the "yyyy-MM-dd HH:mm:ss" layout.
 * They split a span into days, hours and minutes, compare such spans, round a time up to a
 * ten-minute slot, parse and format text, and compute an age from a birth date. Most parse
 * failures are caught instead of thrown: calendarFrom falls back to the current time,
 * minuteDifference to a large negative sentinel, calculateDifference to a zero text and calcAge to
 * 0. Every call builds its own formatter, so the default time zone and locale apply.
 */
package com.bravario.aircarowner.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static final String TAG = "TimeUtil";

    /**
     * Holds a span split into whole days, hours and minutes, as filled by the calculateTimeDiff
     * overloads; seconds are not kept.
     */
    public static class TimeDuration {
        public long day =0;
        public long hour =0;
        public long minute =0;

        /**
         * 大于
         * @param secondDuration
         * @return
         */
        public boolean largerThan(TimeDuration secondDuration) {
            // Compares day first, then hour, then minute; equal spans give false. E.g. 1d 0h 5m
            // against 0d 23h 59m is decided true at the day step.
            boolean larger = true;
            if(this.day < secondDuration.day) {
                larger = false;
            } else {
                if(this.day > secondDuration.day) {
                    larger = true;
                } else {
                    if(this.hour < secondDuration.hour) {
                        larger = false;
                    } else {
                        if(this.hour > secondDuration.hour) {
                            larger = true;
                        } else {
                            if(this.minute > secondDuration.minute) {
                                larger = true;
                            } else {
                                larger = false;
                            }
                        }
                    }
                }
            }
            return larger;
        }

        public boolean lessThan(TimeDuration secondDuration){
            // Mirrors largerThan with the comparisons flipped; equal spans also give false here,
            // so false from both methods means the spans are equal.
            boolean less = true;
            if(this.day > secondDuration.day) {
                less = false;
            } else {
                if(this.day < secondDuration.day) {
                    less = true;
                } else {
                    if(this.hour > secondDuration.hour) {
                        less = false;
                    } else {
                        if(this.hour < secondDuration.hour) {
                            less = true;
                        } else {
                            if(this.minute < secondDuration.minute) {
                                less = true;
                            } else {
                                less = false;
                            }
                        }
                    }
                }
            }
            return less;
        }
    }

    //计算两个时间相差的天、时、分
    public static TimeDuration calculateTimeDiff(Calendar timeFrom,Calendar timeTo) {
        // Truncating integer division drops partial units: a span of 90,061,000 ms gives day 1,
        // hour 25 - 24 = 1, minute 1501 - 1440 - 60 = 1. When timeTo is earlier the parts come out
        // zero or negative, and a null Calendar is caught and leaves all zeros.
        TimeDuration timeDuration = new TimeDuration();
        try {
            Date d1 = timeFrom.getTime();
            Date d2 = timeTo.getTime();
            long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
            timeDuration.day = diff / (1000 * 60 * 60 * 24);
            timeDuration.hour = (diff / (1000 * 60 * 60) - timeDuration.day * 24);
            timeDuration.minute = (diff / (1000 * 60) - timeDuration.day * 24 * 60 - timeDuration.hour * 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeDuration;
    }

    public static void setMidnight(Calendar cal) {
        // Changes only the time fields of the passed Calendar; the date stays as it was.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static void setMaxOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        // Milliseconds are set to 0, so the result is 23:59:59.000 rather than the last
        // millisecond of the day.
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static String stringFrom(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(cal.getTime());
    }

    public static String dateStringFrom(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(cal.getTime());
    }

    public static String stringFromNextTenMinutes(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Any seconds round the minute up first, then the minute rounds up to the next multiple of
        // ten. E.g. 09:17:30 becomes 09:18 and then 09:20:00, 09:50:00 stays as it is, and
        // 09:59:30 becomes 10:00 and needs no more rounding. Milliseconds alone don't round up,
        // and the passed Calendar is changed in place.
        if(cal.get(Calendar.SECOND)>0) {
            cal.add(Calendar.MINUTE, 1);
        }
        int min = cal.get(Calendar.MINUTE);
        if(min>0) {
            if(min<=10){
                cal.set(Calendar.MINUTE, 10);
            } else if(min<=20) {
                cal.set(Calendar.MINUTE, 20);
            } else if(min<=30) {
                cal.set(Calendar.MINUTE, 30);
            } else if(min<=40) {
                cal.set(Calendar.MINUTE, 40);
            } else if(min<=50) {
                cal.set(Calendar.MINUTE, 50);
            } else {
                cal.set(Calendar.MINUTE, 0);
                // add carries over past the hour and the day, so 23:55 becomes 00:00 of the next
                // day.
                cal.add(Calendar.HOUR,1);
            }
        }
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return sdf.format(cal.getTime());
    }

    /**
     * Null or unparsable text is caught, and the current time is returned in its place.
     */
    public static Calendar calendarFrom(String text) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            Date date = sdf.parse(text);
            cal.setTime(date);
        } catch (Exception e) {
            LogUtil.e(TAG, "calendarFrom text met an err:" + e);
        }
        return cal;
    }

    //将09:20这种格式转成calendar
    public static Calendar calendarFromHourMinute(String time) {
        Calendar calendar = Calendar.getInstance();
        // Only text of exactly five characters is read, with digits at positions 0-1 and 3-4 and
        // any separator between; other text returns the current time unchanged, while non-digits
        // there throw NumberFormatException. The date stays today.
        if (time != null && time.length() == 5) {
            int hour = Integer.parseInt(time.substring(0, 2));
            int minute = Integer.parseInt(time.substring(3, 5));
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }

    /**
     * Text that fails to parse counts as the current time, since calendarFrom falls back to now.
     */
    public static int[] calcOffset(String textFrom, String textTo) {
        Calendar calFrom = calendarFrom(textFrom);
        Calendar calTo = calendarFrom(textTo);
        return calcOffset(calFrom, calTo);
    }

    /**
     * Returns {days, hours, minutes}, each truncated: a span of 26h 30m gives {1, 2, 30}. A
     * negative span gives parts that are zero or negative.
     */
    public static int[] calcOffset(Calendar calFrom, Calendar calTo) {
        int[] dayHourMinute = new int[3];
        long from = calFrom.getTimeInMillis();
        long to = calTo.getTimeInMillis();
        long offset = to - from;
        dayHourMinute[0] = (int) (offset / (24L * 3600L * 1000L));
        offset = offset - (dayHourMinute[0] * (24L * 3600L * 1000L));
        dayHourMinute[1] = (int) (offset / (3600L * 1000L));
        dayHourMinute[2] = (int) ((offset - (dayHourMinute[1] * (3600L * 1000L))) / (60L * 1000L));
        return dayHourMinute;
    }

    /**
     * Unparsable text returns 0. For someone born on the 15th of a month, on the 14th of that
     * month the year difference is lowered by one because the day hasn't been reached yet.
     */
    public static int calcAge(String dateString) {
        int age = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar dateCal = Calendar.getInstance();
        try {
            Date date = sdf.parse(dateString);
            dateCal.setTime(date);
            setMidnight(dateCal);
        } catch (Exception e) {
            LogUtil.e(TAG, "calendarFrom text met an err:" + e);
            return age;
        }
        Calendar nowCal = Calendar.getInstance();
        setMidnight(nowCal);
        // Whole years by the calendar, so leap days don't bring the birthday forward.
        age = nowCal.get(Calendar.YEAR) - dateCal.get(Calendar.YEAR);
        if (nowCal.get(Calendar.MONTH) < dateCal.get(Calendar.MONTH) || (nowCal.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH)
                && nowCal.get(Calendar.DAY_OF_MONTH) < dateCal.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * calculate time difference between two times,
     * return time in minute unit
     */
    public static long minuteDifference(String timeFrom, String timeTo) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This sentinel comes back when either string fails to parse; otherwise the division
        // truncates toward zero, so 90 seconds gives 1.
        long diff = -99999999999999L;
        try {
            Date d1 = df.parse(timeFrom);
            Date d2 = df.parse(timeTo);
            diff = (d2.getTime() - d1.getTime()) / (1000 * 60);
        } catch (Exception e) {
        }
        return diff;
    }

    //计算两个时间之间相差的时间(X天X时X分)
    public static String calculateDifference(String timeFrom, String timeTo) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Returned as is when parsing fails; a span of 1 day 2 hours 3 minutes gives "1天2时3分".
        String result = "0天0时0分";
        try {
            Date d1 = df.parse(timeFrom);
            Date d2 = df.parse(timeTo);
            long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff / (1000 * 60 * 60) - (days * 24));
            long minutes = (diff / (1000 * 60) - (days * 24 * 60) - (hours * 60));
            result = days + "天" + hours + "时" + minutes + "分";
        } catch (Exception e) {

        }
        return result;
    }

    //计算两个时间相差的天、时、分
    public static TimeDuration calculateTimeDiff(String timeFrom,String timeTo) {
        // Same arithmetic as the Calendar overload, but starting from text; a parse failure leaves
        // every field 0.
        TimeDuration timeDiff = new TimeDuration();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(timeFrom);
            Date d2 = df.parse(timeTo);
            long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
            timeDiff.day = diff / (1000 * 60 * 60 * 24);
            timeDiff.hour = (diff / (1000 * 60 * 60) - timeDiff.day * 24);
            timeDiff.minute = (diff / (1000 * 60) - timeDiff.day * 24 * 60 - timeDiff.hour * 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeDiff;
    }

    //时间格式转换
    public static String monthDayTimeOf(String time){
        // For text in the full layout, keeps characters 5 to 15, i.e. "MM-dd HH:mm"; null or
        // shorter text is returned unchanged.
        if (null!=time && time.length()>= 19){
            return time.substring(5,16);
        }else {
            return time;
        }
    }

    //时间格式转换
    public static String dateOf(String time){
        // Keeps the first ten characters, "yyyy-MM-dd"; null or shorter text is returned
        // unchanged.
        if (null!=time && time.length()>= 19){
            return time.substring(0,10);
        }else {
            return time;
        }
    }

    /**
     * 时间是否是同一天
     *
     * @param time1
     * @param time2
     * @return
     */
    public static boolean isSameDay(String time1, String time2) {
        // Text that fails to parse falls back to the current time, so two unparsable strings
        // usually compare as the same day.
        Calendar calendar1 = calendarFrom(time1);
        Calendar calendar2 = calendarFrom(time2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DATE) == calendar2.get(Calendar.DATE);
    }

}
