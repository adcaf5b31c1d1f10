/*
 * Shows a dialog pinned to the bottom of the screen with three linked wheels (day, hour and
 * minute) for picking a time inside the store's daily opening hours and between a start and a
 * stop, then passes the pick to a listener. The constructor copies its inputs, may push the stop
 * later across nights or weekends, then fills the day list, then the hours of the first day, then
 * the minutes of the first hour. Each list reads the selected entry of the list before it, so that
 * order must hold. mDays and mDayValues are parallel lists, and the three wheel indices point into
 * mDays, mHours and mMinutes. onChanged rebuilds the lists below a wheel that moved, and onClick
 * turns the three selections into a Calendar counted from the date of mCalendarNow.
 */
package com.bravario.aircarowner.customView;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.util.LogUtil;
import com.bravario.aircarowner.util.StringUtil;
import com.bravario.aircarowner.util.TimeUtil;
import com.wheelview.ArrayWheelAdapter;
import com.wheelview.OnWheelChangedListener;
import com.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *
 *         日期时间选择对话框
 */
public class TimeDialog implements View.OnClickListener,
        OnWheelChangedListener {

    private static final String TAG = "TimeDialog";
    private TextView txtTitle;
    private Button btnConfirm;
    private Button btnCancel;
    private WheelView mWheelDate;
    private WheelView mWheelHour;
    private WheelView mWheelMinute;

    /**
     * Holds the inflated layout; every view below is looked up inside it, show opens it, and both
     * buttons close it.
     */
    private Dialog promptDialog;
    private OnTimePopupWindowListener mOnTimePopupWindowListener;

    /**
     * Source of resources, strings and display metrics for the labels and the dialog size.
     */
    private Activity mActivity;

    /**
     * Reference day: the offsets in mDayValues and the dates built in fillHours, fillMinutes and
     * onClick all count from this calendar's date, not from the device clock.
     */
    private Calendar mCalendarNow;
    /**
     * Earliest time that can be picked; a copy of the caller's start, precise to the minute.
     */
    private Calendar mCalendarStart;
    /**
     * Latest time that can be picked; fillDates and fillDatesWithWeekends may move it later before
     * the lists are built.
     */
    private Calendar mCalendarStop;

    /**
     * openTime is the span from opening to closing on one day; timeLong is the span from start to
     * stop. Together they decide how far the stop is pushed.
     */
    private TimeUtil.TimeDuration openTime, timeLong;

    /** 日期 */
    private ArrayList<String> mDays = new ArrayList<>();
    /**
     * Parallel to mDays: each entry is that label's whole-day offset from mCalendarNow's date, so
     * skipped weekends leave gaps such as 0, 1, 4.
     */
    private ArrayList<Integer> mDayValues = new ArrayList<>();

    /** 时 */
    private ArrayList<String> mHours = new ArrayList<>();

    /** 分*/
    private ArrayList<String> mMinutes = new ArrayList<>();

    /**
     * 当前控件的值
     */
    private int mWheelDateValue = 0;
    /**
     * mWheelHourValue and mWheelMinuteValue are positions in mHours and mMinutes, set back to 0
     * whenever those lists are rebuilt.
     */
    private int mWheelHourValue = 0;
    private int mWheelMinuteValue = 0;

    /**
     * Opening time as the wheels use it; the constructor may roll it to the next full hour, so it
     * can differ from the value used for openTime.
     */
    private int mStoreTimeStartHour;
    private int mStoreTimeStartMinute;
    /**
     * Closing time, kept exactly as given.
     */
    private int mStoreTimeEndHour;
    private int mStoreTimeEndMinute;

    /**
     * Passed back unchanged as the second argument of onTimeSelected.
     */
    private int mTag;

    /**
     * Does all setup at once, so the dialog is ready for show as soon as it is built.
     */
    public TimeDialog(Activity context,
                      String title,
                      Calendar calendarNow,
                      int storeTimeStartHour,
                      int storeTimeStartMinute,
                      int storeTimeEndHour,
                      int storeTimeEndMinute,
                      Calendar start,
                      Calendar stop,
                      OnTimePopupWindowListener onClickTimePickerListener,
                      int tag,
                      boolean isWeekendSelectable) {
        // open and close are today's opening and closing times, used only to measure the length of
        // the business day, e.g. 09:00 to 18:00 gives 9 hours.
        Calendar open = Calendar.getInstance();
        open.set(Calendar.HOUR_OF_DAY, storeTimeStartHour);
        open.set(Calendar.MINUTE, storeTimeStartMinute);
        open.set(Calendar.SECOND, 0);
        open.set(Calendar.MILLISECOND, 0);
        Calendar close = Calendar.getInstance();
        close.set(Calendar.HOUR_OF_DAY, storeTimeEndHour);
        close.set(Calendar.MINUTE, storeTimeEndMinute);
        close.set(Calendar.SECOND, 0);
        close.set(Calendar.MILLISECOND, 0);
        //计算营业时间
        openTime = TimeUtil.calculateTimeDiff(open, close);

        mActivity = context;
        LogUtil.d(TAG, "now time:" + TimeUtil.stringFrom(calendarNow));
        //记录当天
        this.mTag = tag;
        this.mCalendarNow = calendarNow;
        //记录选择设备的营业开始和结束时间
        mStoreTimeStartHour = storeTimeStartHour;
        mStoreTimeStartMinute = storeTimeStartMinute;
        //防止出现50分-60分
        if (this.mStoreTimeStartMinute > 50) {
            // e.g. a 08:55 opening becomes 09:00, so no minute slot past :50 is ever needed.
            // openTime above was measured from the raw minute, not this rolled one.
            this.mStoreTimeStartHour += 1;
            this.mStoreTimeStartMinute = 0;
        }
        mStoreTimeEndHour = storeTimeEndHour;
        mStoreTimeEndMinute = storeTimeEndMinute;
        //用户选择的起止时间
        mCalendarStart = Calendar.getInstance();
        mCalendarStop = Calendar.getInstance();
        // Copies to the minute, with seconds and milliseconds cleared so they compare exactly with
        // the slot times built below. fillDates moves mCalendarStop, not the caller's stop.
        mCalendarStart.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), 0);
        mCalendarStart.set(Calendar.MILLISECOND, 0);
        LogUtil.d(TAG, "start time:" + TimeUtil.stringFrom(mCalendarStart));
        mCalendarStop.set(stop.get(Calendar.YEAR), stop.get(Calendar.MONTH), stop.get(Calendar.DAY_OF_MONTH), stop.get(Calendar.HOUR_OF_DAY), stop.get(Calendar.MINUTE), 0);
        mCalendarStop.set(Calendar.MILLISECOND, 0);
        LogUtil.d(TAG, "stop time:" + TimeUtil.stringFrom(mCalendarStop));

        mOnTimePopupWindowListener = onClickTimePickerListener;
        //计算租车时长
        timeLong = TimeUtil.calculateTimeDiff(mCalendarStart, mCalendarStop);

        promptDialog = new Dialog(context, R.style.dialog_style);
        // 设置它的ContentView
        promptDialog.setContentView(R.layout.dialog_time);
        // 设置Dialog贴屏幕底部弹出
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Window dialogWindow = promptDialog.getWindow();
        // Bottom gravity with a window width equal to the screen width makes the dialog span the
        // bottom edge; its height is left to the layout.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = screenWidth;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_style);

        btnConfirm = promptDialog.findViewById(R.id.btnConfirm);
        btnCancel = promptDialog.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        txtTitle = promptDialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        // The division happens first, so a 1920-pixel-high screen gives (1920 / 100) * 3 = 19 * 3
        // = 57.
        int textSize = (screenHeight / 100) * 3;

        LogUtil.d(TAG, "TimeDialog screenHeight:" + screenHeight + " textSize" + textSize);

        mWheelDate = promptDialog.findViewById(R.id.wheelDate);
        mWheelDate.TEXT_SIZE = textSize;
        mWheelDate.addChangingListener(this);
        // The date list must exist before fillHours runs, because fillHours reads mDayValues at
        // the selected index, which starts at 0.
        if (isWeekendSelectable)
            fillDatesWithWeekends();
        else
            fillDates();
        mWheelDate.setAdapter(new ArrayWheelAdapter<>(mDays, 6));

        mWheelHour = promptDialog.findViewById(R.id.wheelHour);
        mWheelHour.TEXT_SIZE = textSize;
        mWheelHour.addChangingListener(this);
        // fillHours uses the first day; fillMinutes then uses the first entry of mHours, so these
        // two calls must run in this order.
        fillHours();
        mWheelHour.setAdapter(new ArrayWheelAdapter<>(mHours, 6));

        mWheelMinute = promptDialog
                .findViewById(R.id.wheelMinute);
        mWheelMinute.TEXT_SIZE = textSize;
        mWheelMinute.addChangingListener(this);
        fillMinutes();
        mWheelMinute.setAdapter(new ArrayWheelAdapter<>(mMinutes, 6));
    }

    /**
     * Only displays the dialog; all lists were filled in the constructor.
     */
    public void show() {
        promptDialog.show();
    }

    /**
     * 选择日期
     */
    private void fillDates() {
        // Pushes mCalendarStop later only when the start-to-stop span has fewer than seven whole
        // days; longer spans are left as given.
        if(timeLong.day < 7) {
            // workWeek is four days plus one opening span, e.g. 4 days 9 hours for a 9-hour day.
            TimeUtil.TimeDuration workWeek = new TimeUtil.TimeDuration();
            workWeek.day = 4;
            workWeek.hour = openTime.hour;
            workWeek.minute = openTime.minute;
            if(timeLong.largerThan(workWeek)) {
                // Spans longer than workWeek end exactly seven days after the start.
                mCalendarStop.setTime(mCalendarStart.getTime());
                mCalendarStop.add(Calendar.DATE, 7);
            }
            else {
                TimeUtil.TimeDuration oneDay = new TimeUtil.TimeDuration();
                oneDay.day = 1;
                // Spans between one day and workWeek: the stop moves only when it lands on a
                // weekend, before Monday opening or after Friday closing.
                if(timeLong.largerThan(oneDay)) {
                    int dayOfWeek = mCalendarStop.get(Calendar.DAY_OF_WEEK);
                    TimeUtil.TimeDuration weekend;
                    Calendar spanStart;
                    Calendar spanEnd;

                    spanStart = Calendar.getInstance();
                    spanEnd = Calendar.getInstance();
                    spanStart.add(Calendar.DATE, (int)workWeek.day);
                    spanStart.add(Calendar.HOUR_OF_DAY, (int)workWeek.hour);
                    spanStart.add(Calendar.MINUTE, (int)workWeek.minute);
                    spanEnd.add(Calendar.DATE, 7);
                    // weekend is measured from four days plus the opening span ahead to seven days
                    // ahead, e.g. 2 days 15 hours for a 9-hour day; only its length is used.
                    weekend = TimeUtil.calculateTimeDiff(spanStart, spanEnd);

                    if(dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) { //首尾是周末
                        mCalendarStop.add(Calendar.DATE, (int)weekend.day);
                        mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)weekend.hour);
                        mCalendarStop.add(Calendar.MINUTE, (int)weekend.minute);
                    }
                    else if(dayOfWeek == Calendar.MONDAY) { //周一头工作时间
                        // e.g. a Monday 08:00 stop with a 09:00 opening is pushed by the full
                        // weekend span.
                        if(mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour
                                || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) ==  mStoreTimeStartHour) && (mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute))) {
                            mCalendarStop.add(Calendar.DATE, (int)weekend.day);
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)weekend.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int)weekend.minute);
                        }
                    }
                    else if(dayOfWeek == Calendar.FRIDAY) { //周五尾工作时间
                        // A Friday stop after closing is pushed by the weekend span as well.
                        if(mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour
                                || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour) && (mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute))) {
                            mCalendarStop.add(Calendar.DATE, (int)weekend.day);
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)weekend.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int)weekend.minute);
                        }
                    }
                }
                else if(timeLong.largerThan(openTime)) {
                    // Spans longer than one opening span but at most a day: stop becomes start
                    // plus one day, and two more days when that is a weekend, e.g. a Friday start
                    // gives Saturday, then Monday.
                    mCalendarStop.setTime(mCalendarStart.getTime());
                    mCalendarStop.add(Calendar.DATE, 1);
                    int dayOfWeek = mCalendarStop.get(Calendar.DAY_OF_WEEK);
                    if(dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)
                        mCalendarStop.add(Calendar.DATE, 2);
                }
                else {
                    // Spans up to one opening span: stops outside opening hours are moved by
                    // either the weekend or the night span, depending on weekday and side.
                    int dayOfWeek = mCalendarStop.get(Calendar.DAY_OF_WEEK);
                    TimeUtil.TimeDuration weekend;
                    TimeUtil.TimeDuration night;
                    Calendar spanStart;
                    Calendar spanEnd;

                    spanStart = Calendar.getInstance();
                    spanEnd = Calendar.getInstance();
                    spanStart.add(Calendar.DATE, (int)workWeek.day);
                    spanStart.add(Calendar.HOUR_OF_DAY, (int)workWeek.hour);
                    spanStart.add(Calendar.MINUTE, (int)workWeek.minute);
                    spanEnd.add(Calendar.DATE, 7);
                    weekend = TimeUtil.calculateTimeDiff(spanStart, spanEnd);

                    spanStart = Calendar.getInstance();
                    spanEnd = Calendar.getInstance();
                    spanStart.add(Calendar.HOUR_OF_DAY, (int)openTime.hour);
                    spanStart.add(Calendar.MINUTE, (int)openTime.minute);
                    spanEnd.add(Calendar.DATE, 1);
                    // night is the rest of a day after one opening span, e.g. 24 - 9 = 15 hours,
                    // so a 19:00 stop becomes 10:00 on the next day.
                    night = TimeUtil.calculateTimeDiff(spanStart, spanEnd);

                    if(dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) { //首尾是周末
                        mCalendarStop.add(Calendar.DATE, (int)weekend.day);
                        mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)weekend.hour);
                        mCalendarStop.add(Calendar.MINUTE, (int)weekend.minute);
                    }
                    else if(dayOfWeek == Calendar.MONDAY) {//周一头工作时间
                        if(mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour
                                || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) ==  mStoreTimeStartHour) && (mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute))) {
                            mCalendarStop.add(Calendar.DATE, (int)weekend.day);
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)weekend.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int)weekend.minute);
                        }
                        else if(mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour
                                || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour) && (mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute))) {
                            // A Monday stop after closing moves by one night only.
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)night.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int)night.minute);
                        }
                    }
                    else if(dayOfWeek == Calendar.FRIDAY) { //周五尾工作时间
                        if(mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour
                                || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour) && (mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute))) {
                            mCalendarStop.add(Calendar.DATE, (int)weekend.day);
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)weekend.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int)weekend.minute);
                        }
                        else if(mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour
                                || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour) && (mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute))) {
                            // A Friday stop before opening moves by one night, staying on Friday.
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)night.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int)night.minute);
                        }
                    }
                    else {
                        // Tuesday to Thursday: a stop before opening or after closing moves by one
                        // night.
                        if(mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour
                                || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour) && (mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute))) {
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)night.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int)night.minute);
                        }
                        else if(mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour
                                || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour) && (mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute))) {
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)night.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int)night.minute);
                        }
                    }
                }
            }
        }

        // 当前日期
        Calendar temp = Calendar.getInstance();
        // Starts at closing time on mCalendarNow's date to find the first day that is still open
        // after now and after the start.
        temp.set(mCalendarNow.get(Calendar.YEAR), mCalendarNow.get(Calendar.MONTH), mCalendarNow.get(Calendar.DAY_OF_MONTH), mStoreTimeEndHour, mStoreTimeEndMinute, 0);
        temp.set(Calendar.MILLISECOND, 0);

        // Weekday names, read by DAY_OF_WEEK - 1.
        String[] weekdayNames = mActivity.getResources().getStringArray(R.array.items_week);

        // Both lists are rebuilt together so their indices stay aligned.
        mDays.clear();
        mDayValues.clear();
        // dayOffset counts whole days from today's date. The loop below skips each day whose closing time
        // is already past for now or for the chosen start, e.g. now 19:00 with 18:00 closing gives
        // dayOffset = 1.
        int dayOffset = 0;

        //过滤掉今天停止营业时间之后，用户选择的起始时间之前的所有天数
        while (mCalendarNow.after(temp) || mCalendarStart.after(temp)) {
            // e.g. now Mon 08:00, start Thu 10:00, closing 18:00: Mon, Tue and Wed 18:00 are all
            // before the start, Thu 18:00 is not, so dayOffset ends at 3.
            temp.add(Calendar.DATE, 1);
            dayOffset++;
        }
        //当前日期的起始时间
        temp.set(mCalendarNow.get(Calendar.YEAR), mCalendarNow.get(Calendar.MONTH), mCalendarNow.get(Calendar.DAY_OF_MONTH), mStoreTimeStartHour, mStoreTimeStartMinute, 0);
        // From here temp is the opening time of the day at dayOffset. A day is listed while its opening time is
        // not after mCalendarStop.
        temp.add(Calendar.DATE, dayOffset);
        temp.set(Calendar.MILLISECOND, 0);

        // 逐日添加，直到结束时间
        while (!mCalendarStop.before(temp)) {
            // e.g. opening 09:00, stop Wed 12:00, temp starting at Tue 09:00: Tue and Wed are
            // listed, and Thu 09:00 is after the stop and ends the loop. A Wed 08:00 stop would
            // leave Wed out.
            int dayOfWeek = temp.get(Calendar.DAY_OF_WEEK);
            //过滤周末
            if (dayOfWeek > Calendar.SUNDAY && dayOfWeek < Calendar.SATURDAY) { // 不要周六周日
                // Sunday (1) and Saturday (7) are skipped, but dayOffset still advances, so every entry
                // keeps its true offset from today.
                String date = "";
                // Offsets 0 and 1 are labelled today and tomorrow. Later days show month and day,
                // with +1 because MONTH is 0-based. weekdayNames is indexed by DAY_OF_WEEK - 1, so
                // items_week needs seven entries starting with Sunday.
                if (dayOffset > 1) {
                    date = String.format(
                            mActivity.getString(R.string.picker_date_with_week),
                            temp.get(Calendar.MONTH) + 1,
                            temp.get(Calendar.DATE),
                            weekdayNames[temp.get(Calendar.DAY_OF_WEEK) - 1]);
                } else if (dayOffset == 0) {
                    date = String.format(
                            mActivity.getString(R.string.string_picker_date_with_week),
                            mActivity.getString(R.string.today),
                            weekdayNames[dayOfWeek - 1]);
                } else if (dayOffset == 1) {
                    date = String.format(
                            mActivity.getString(R.string.string_picker_date_with_week),
                            mActivity.getString(R.string.tomorrow),
                            weekdayNames[temp.get(Calendar.DAY_OF_WEEK) - 1]);
                }
                // The offset is stored at the same index as its label in mDays.
                mDayValues.add(dayOffset);
                mDays.add(date);
            }
            // Moves ahead on every pass, listed or skipped.
            temp.add(Calendar.DATE, 1);
            dayOffset++;
        }

    }
    /**
     * 选择日期
     */
    private void fillDatesWithWeekends() {

        // Only a span with no whole day is pushed here; this method has no weekend adjustment.
        if(timeLong.day == 0) {
            if(timeLong.largerThan(openTime)) {
                // A span longer than one opening span ends exactly one day after the start.
                mCalendarStop.setTime(mCalendarStart.getTime());
                mCalendarStop.add(Calendar.DATE, 1);
            }
            else {
                TimeUtil.TimeDuration night;
                Calendar spanStart;
                Calendar spanEnd;

                spanStart = Calendar.getInstance();
                spanEnd = Calendar.getInstance();
                spanStart.add(Calendar.HOUR_OF_DAY, (int)openTime.hour);
                spanStart.add(Calendar.MINUTE, (int)openTime.minute);
                spanEnd.add(Calendar.DATE, 1);
                // night is the rest of the day after one opening span, e.g. 15 hours for a 9-hour
                // day.
                night = TimeUtil.calculateTimeDiff(spanStart, spanEnd);

                // A stop after closing or before opening moves by one night, e.g. 19:00 becomes
                // 10:00 the next day.
                if(mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour
                        || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour) && (mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute))) {
                    mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)night.hour);
                    mCalendarStop.add(Calendar.MINUTE, (int)night.minute);
                }
                else if(mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour
                        || ((mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour) && (mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute))) {
                    mCalendarStop.add(Calendar.HOUR_OF_DAY, (int)night.hour);
                    mCalendarStop.add(Calendar.MINUTE, (int)night.minute);
                }
            }
        }
        // 当前日期
        Calendar temp = Calendar.getInstance();
        // The same search as in fillDates for the first usable day, starting at closing time on
        // mCalendarNow's date.
        temp.set(mCalendarNow.get(Calendar.YEAR), mCalendarNow.get(Calendar.MONTH), mCalendarNow.get(Calendar.DAY_OF_MONTH), mStoreTimeEndHour, mStoreTimeEndMinute, 0);
        temp.set(Calendar.MILLISECOND, 0);

        String[] weekdayNames = mActivity.getResources().getStringArray(R.array.items_week);

        mDays.clear();
        mDayValues.clear();
        // Counts whole days from mCalendarNow's date and is stored with each label.
        int dayOffset = 0;

        //过滤掉今天停止营业时间之后，用户选择的起始时间之前的所有天数
        while (mCalendarNow.after(temp) || mCalendarStart.after(temp)) {
            temp.add(Calendar.DATE, 1);
            dayOffset++;
        }
        //当前日期的起始时间
        temp.set(mCalendarNow.get(Calendar.YEAR), mCalendarNow.get(Calendar.MONTH), mCalendarNow.get(Calendar.DAY_OF_MONTH), mStoreTimeStartHour, mStoreTimeStartMinute, 0);
        // temp is now the opening time of the first usable day; each day whose opening time is not
        // after the stop is listed.
        temp.add(Calendar.DATE, dayOffset);
        temp.set(Calendar.MILLISECOND, 0);

        // 逐日添加，直到结束时间
        while (!mCalendarStop.before(temp)) {
            // Unlike fillDates, Saturdays and Sundays are listed too.
            int dayOfWeek = temp.get(Calendar.DAY_OF_WEEK);

            String date = "";
            if (dayOffset > 1) {
                date = String.format(
                        mActivity.getString(R.string.picker_date_with_week),
                        temp.get(Calendar.MONTH) + 1,
                        temp.get(Calendar.DATE),
                        weekdayNames[temp.get(Calendar.DAY_OF_WEEK) - 1]);
            } else if (dayOffset == 0) {
                date = String.format(
                        mActivity.getString(R.string.string_picker_date_with_week),
                        mActivity.getString(R.string.today),
                        weekdayNames[dayOfWeek - 1]);
            } else if (dayOffset == 1) {
                date = String.format(
                        mActivity.getString(R.string.string_picker_date_with_week),
                        mActivity.getString(R.string.tomorrow),
                        weekdayNames[temp.get(Calendar.DAY_OF_WEEK) - 1]);
            }
            // Every day gets an entry, so here offsets run without gaps.
            mDayValues.add(dayOffset);
            mDays.add(date);

            temp.add(Calendar.DATE, 1);
            dayOffset++;
        }

    }

    /**
     * 选择时
     */
    private void fillHours() {
        // The opening hour at :00 on the selected day; needs mDayValues to hold the index in
        // mWheelDateValue.
        Calendar temp = Calendar.getInstance();
        temp.set(mCalendarNow.get(Calendar.YEAR), mCalendarNow.get(Calendar.MONTH), mCalendarNow.get(Calendar.DAY_OF_MONTH), mStoreTimeStartHour, 0, 0);
        temp.add(Calendar.DATE, mDayValues.get(mWheelDateValue));
        temp.set(Calendar.MILLISECOND, 0);

        mHours.clear();

        String[] hoursItems = {"00", "01", "02", "03", "04", "05", "06", "07",
                "08", "09", "10", "11", "12", "13", "14", "15", "16", "17",
                "18", "19", "20", "21", "22", "23"};

        // i is both the hour and its index in hoursItems, so the range runs from the rolled
        // opening hour to the closing hour inclusive.
        int indexStart = mStoreTimeStartHour;
        int indexEnd = mStoreTimeEndHour;

        LogUtil.d("DialogTimeSelect", "hour temp time:" + TimeUtil.stringFrom(temp));
        LogUtil.d("DialogTimeSelect", "mCalendarStop time:" + TimeUtil.stringFrom(mCalendarStop));

        // 过滤掉结束时间之后的小时
        for (int i = indexStart; i <= indexEnd && !temp.after(mCalendarStop); ++i) {

            //该小时的50分不早于起始时间时，该小时可选
            temp.add(Calendar.MINUTE, 50);
            // e.g. start 10:25: 09:50 is before it, so 09 is dropped, and 10:50 is after it, so 10
            // is listed. The loop ends once an hour's :00 is after the stop.
            if (temp.after(mCalendarStart) || temp.equals(mCalendarStart))
                mHours.add(hoursItems[i]);
            //再减去50分钟（之前加上了50分钟）
            temp.add(Calendar.MINUTE, -50);
            //时间循环递增：小时
            temp.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    /**
     * 选择分
     */
    private void fillMinutes() {
        // Midnight of the selected day plus the selected hour; needs mHours to hold the index in
        // mWheelHourValue.
        Calendar temp = Calendar.getInstance();
        temp.set(mCalendarNow.get(Calendar.YEAR), mCalendarNow.get(Calendar.MONTH), mCalendarNow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        temp.set(Calendar.MILLISECOND, 0);
        temp.add(Calendar.DATE, mDayValues.get(mWheelDateValue));
        temp.add(Calendar.HOUR_OF_DAY, StringUtil.stringToInt(mHours.get(mWheelHourValue), mCalendarStart.get(Calendar.HOUR_OF_DAY)));

        LogUtil.d("DialogTimeSelect", "minute temp time:" + TimeUtil.stringFrom(temp));

        mMinutes.clear();
        // Six 10-minute slots; slot i starts at minute i * 10.
        String[] minutesItems = {"00", "10", "20", "30", "40", "50"};

        int indexStart = 0;
        // By default the whole hour is offered, slots 0 to 5.
        int indexEnd = 6;

        // In the opening hour the first slot is the first one not before the opening minute, e.g.
        // 15 gives index 2 (:20) and 30 gives index 3 (:30).
        if (temp.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour) {
            // 第一个不早于营业开始分钟的选项
            int i;
            for (i = 0; i < minutesItems.length
                    && StringUtil.stringToInt(minutesItems[i], 0) != mStoreTimeStartMinute
                    && StringUtil.stringToInt(minutesItems[i], 0) <= mStoreTimeStartMinute; ++i) {
            }
            indexStart = i;
        }
        // In the closing hour the loop ends at the first slot after the closing minute, e.g. 30
        // gives 4, so :00 to :30 stay, and 00 gives 1, so only :00 stays.
        if (temp.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour) {
            // 第一个晚于营业结束分钟的选项
            int i;
            for (i = 0; i < minutesItems.length
                    && StringUtil.stringToInt(minutesItems[i], 0) <= mStoreTimeEndMinute; ++i) {
            }
            indexEnd = i;
        }

        // temp jumps to the first slot's minute and then moves with i in 10-minute steps.
        temp.add(Calendar.MINUTE, indexStart * 10);
        for (int i = indexStart; i < indexEnd; ++i) {

            // 过滤掉结束时间之后的分钟
            if (temp.after(mCalendarStop)) {
                // The slots are in time order, so once one is after the stop, none of the later
                // ones can be listed.
                break;
            }

            // Slots before the start are skipped but the loop goes on, so the first one at or
            // after the start is kept.
            if (!temp.before(mCalendarStart)) {
                mMinutes.add(minutesItems[i]);
            }
            temp.add(Calendar.MINUTE, 10);
        }
    }

    /**
     * Gets the confirmed time and the tag from the constructor; it is not called when the dialog
     * is cancelled.
     */
    public interface OnTimePopupWindowListener {

        /**
         * Call back while got the result
         */
        void onTimeSelected(Calendar cal, int nTag);
    }

    /**
     * Confirm builds the chosen time and reports it; both buttons close the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                Calendar cal = Calendar.getInstance();

                // Hour and minute come from the labels at the selected wheel indices.
                int hour = StringUtil.stringToInt(mHours.get(mWheelHourValue), mCalendarNow.get(Calendar.HOUR_OF_DAY));
                int minute = StringUtil.stringToInt(mMinutes.get(mWheelMinuteValue), mCalendarNow.get(Calendar.MINUTE));

                // The date comes from mCalendarNow, seconds and milliseconds are cleared, then the
                // day offset is added below.
                cal.set(mCalendarNow.get(Calendar.YEAR), mCalendarNow.get(Calendar.MONTH), mCalendarNow.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
                cal.set(Calendar.MILLISECOND, 0);

                // Adding the offset after setting the time keeps hour and minute and rolls over
                // month ends, e.g. Jan 31 plus 1 gives Feb 1.
                cal.add(Calendar.DATE, mDayValues.get(mWheelDateValue));

                // Without a listener the choice is only discarded and the dialog closes.
                if (mOnTimePopupWindowListener != null) {
                    mOnTimePopupWindowListener.onTimeSelected(cal, mTag);
                }

                // Closes only after the listener has run.
                promptDialog.dismiss();
                break;

            case R.id.btnCancel:
                // 取消
                promptDialog.dismiss();
                break;
        }
    }

    /**
     * Keeps the wheels linked: a change rebuilds only the lists that depend on the wheel that
     * moved.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mWheelDate) {
            mWheelDateValue = newValue;
            // Hours are rebuilt for the new day before the minutes, since the minute list reads
            // the hour list.
            fillHours();
            mWheelHour.setAdapter(new ArrayWheelAdapter<>(mHours));
            // Set back to 0 before fillMinutes, which reads mHours at this index; the old index
            // may not exist in the new list.
            mWheelHourValue = 0;
            mWheelHour.setCurrentItem(mWheelHourValue);
            fillMinutes();
            mWheelMinute.setAdapter(new ArrayWheelAdapter<>(mMinutes));
            mWheelMinuteValue = 0;
            mWheelMinute.setCurrentItem(0);
        } else if (wheel == mWheelHour) {
            // A new hour changes only the minute list; the day list stays.
            mWheelHourValue = newValue;
            fillMinutes();
            mWheelMinute.setAdapter(new ArrayWheelAdapter<>(mMinutes));
            mWheelMinuteValue = 0;
            mWheelMinute.setCurrentItem(0);
        } else {
            // The minute wheel feeds no other list, so only its index is stored.
            mWheelMinuteValue = newValue;
        }
    }
}
