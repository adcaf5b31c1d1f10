/*
 * Shows a bottom-anchored dialog with date, hour and minute wheels for picking a rental end time,
 * and reports the pick through OnTimePopupWindowListener together with the caller's tag. The
 * constructor copies the start and stop calendars and measures the rental length and the daily
 * opening span. It then fills the date list (weekdays only, or with weekends) before the hour and
 * minute lists, because the date fill may move mCalendarStop and builds the day offsets the other
 * two read. Each wheel change rebuilds the lists below it: a date change rebuilds hours and then
 * minutes, and an hour change rebuilds minutes. Date index 0 is always a "no limit" entry, which
 * empties the hour and minute lists and makes confirm report a null calendar.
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
 * 用车弹出框
 */
public class RentCarEndTimeDialog implements
        View.OnClickListener,
        OnWheelChangedListener {
    private static final String TAG = "RentCarEndTimeDialog";
    /**
     * Reference "now". Every listed day, every hour and minute probe and the confirmed result are
     * built from this calendar's date plus a day offset, not from the start calendar's date.
     */
    private Calendar mCalendarNow;
    private Dialog promptDialog;

    private Button btnConfirm, btnCancel;

    private WheelView mWheelDate, mWheelHour, mWheelMinute;
    /**
     * Parallel to mDayValues: labels shown on the date wheel, where index 0 is the "no limit"
     * entry.
     */
    private ArrayList<String> mDays = new ArrayList<>();
    /**
     * Offset in days from mCalendarNow for each mDays entry, read with the same wheel index; the
     * no-limit entry holds -1.
     */
    private ArrayList<Integer> mDayValues = new ArrayList<>();
    /**
     * Two-digit hour strings; fillMinutes and onClick parse the selected one back into a number.
     */
    private ArrayList<String> mHours = new ArrayList<>();
    private ArrayList<String> mMinutes = new ArrayList<>();

    /**
     * Returned unchanged with every result passed to the listener.
     */
    private int mTag;
    private TextView txtTitle;
    /**
     * Opening start as given, except a minute above 50 is rolled to the next whole hour in the
     * constructor.
     */
    private int mStoreTimeStartHour;
    private int mStoreTimeStartMinute;
    private int mStoreTimeEndHour;
    private int mStoreTimeEndMinute;
    /**
     * Wheel indices, not time values; onChanged updates them and resets the lower wheels to 0.
     */
    private int mWheelDateValue = 0;
    private int mWheelHourValue = 0;
    private int mWheelMinuteValue = 0;
    /**
     * Earliest selectable instant; slots before it are dropped in fillHours and fillMinutes.
     */
    private Calendar mCalendarStart;
    /**
     * Latest selectable instant; the date fill methods may move it forward before any list is
     * built.
     */
    private Calendar mCalendarStop;
    private OnTimePopupWindowListener mOnTimePopupWindowListener;
    /**
     * Start-to-stop length measured before any adjustment; it picks the branch taken in the date
     * fill methods.
     */
    private TimeUtil.TimeDuration timeLong;
    private Activity mActivity;
    /**
     * Length of one day's opening span, for example 9 hours for 09:00 to 18:00.
     */
    private TimeUtil.TimeDuration openTime;

    public RentCarEndTimeDialog(Activity activity, String title, Calendar calendar, int storeTimeStartHour,
                                int storeTimeStartMinute, int storeTimeEndHour, int storeTimeEndMinute, Calendar calendarStart,
                                Calendar calendarEnd,
                                OnTimePopupWindowListener onClickTimePickerListener,
                                int tag,
                                boolean isWeekendSelectable) {
        // Builds today's opening and closing instants only to measure the opening span. The raw
        // start minute is used here, before the rounding below.
        Calendar calendarOpenTimeStart = Calendar.getInstance();
        calendarOpenTimeStart.set(Calendar.HOUR_OF_DAY, storeTimeStartHour);
        calendarOpenTimeStart.set(Calendar.MINUTE, storeTimeStartMinute);
        calendarOpenTimeStart.set(Calendar.SECOND, 0);
        calendarOpenTimeStart.set(Calendar.MILLISECOND, 0);
        Calendar calendarOpenTimeStop = Calendar.getInstance();
        calendarOpenTimeStop.set(Calendar.HOUR_OF_DAY, storeTimeEndHour);
        calendarOpenTimeStop.set(Calendar.MINUTE, storeTimeEndMinute);
        calendarOpenTimeStop.set(Calendar.SECOND, 0);
        calendarOpenTimeStop.set(Calendar.MILLISECOND, 0);
        openTime = TimeUtil.calculateTimeDiff(calendarOpenTimeStart, calendarOpenTimeStop);
        this.mActivity = activity;
        LogUtil.d(TAG, "now time:" + TimeUtil.stringFrom(calendar));
        this.mTag = tag;
        this.mCalendarNow = calendar;
        this.mStoreTimeStartHour = storeTimeStartHour;
        this.mStoreTimeStartMinute = storeTimeStartMinute;
        // Minute slots end at 50, so a start minute of 51 to 59 would leave no slot at or after it
        // in the opening hour; for example 08:55 becomes 09:00.
        if (this.mStoreTimeStartMinute > 50) {
            this.mStoreTimeStartHour++;
            this.mStoreTimeStartMinute = 0;
        }
        this.mStoreTimeEndHour = storeTimeEndHour;
        this.mStoreTimeEndMinute = storeTimeEndMinute;
        mCalendarStart = Calendar.getInstance();
        mCalendarStop = Calendar.getInstance();
        // Fields are copied into new calendars with seconds and milliseconds zeroed.
        // fillDates mutates mCalendarStop, and this keeps the caller's calendars untouched
        // and the comparisons minute-exact.
        mCalendarStart.set(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH),
                calendarStart.get(Calendar.DAY_OF_MONTH),
                calendarStart.get(Calendar.HOUR_OF_DAY),
                calendarStart.get(Calendar.MINUTE),
                0);

        mCalendarStart.set(Calendar.MILLISECOND, 0);
        LogUtil.d(TAG, "start time:" + TimeUtil.stringFrom(mCalendarStart));
        mCalendarStop.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH),
                calendarEnd.get(Calendar.DAY_OF_MONTH),
                calendarEnd.get(Calendar.HOUR_OF_DAY),
                calendarEnd.get(Calendar.MINUTE),
                0);
        mCalendarStop.set(Calendar.MILLISECOND, 0);
        LogUtil.d(TAG, "stop time:" + TimeUtil.stringFrom(mCalendarStop));
        // Measured from the zeroed copies, so seconds in the caller's calendars cannot tip a
        // threshold comparison.
        timeLong = TimeUtil.calculateTimeDiff(mCalendarStart, mCalendarStop);
        this.mOnTimePopupWindowListener = onClickTimePickerListener;

        promptDialog = new Dialog(activity, R.style.dialog_style);
        promptDialog.setContentView(R.layout.dialog_time);
        // The window is stretched to the full screen width and pinned to the bottom; setAttributes
        // applies the changed width.
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        final int dialogWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Window dialogWindow = promptDialog.getWindow();

        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_style);

        btnConfirm = promptDialog.findViewById(R.id.btnConfirm);
        btnCancel = promptDialog.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        txtTitle = promptDialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        // Integer division happens first, for example a 1920-pixel height gives 1920 / 100 = 19,
        // then 19 * 3 = 57.
        int textSize = screenHeight / 100 * 3;
        LogUtil.d(TAG, "TimeDialog screenHeight:" + screenHeight + " textSize" + textSize);
        mWheelDate = promptDialog.findViewById(R.id.wheelDate);
        mWheelDate.TEXT_SIZE = textSize;
        mWheelDate.addChangingListener(this);
        // The date fill must run before fillHours because it may move mCalendarStop and fills
        // mDayValues.
        if (isWeekendSelectable) {
            fillDatesWithWeekends();
        } else {
            fillDates();
        }
        mWheelDate.setAdapter(new ArrayWheelAdapter<String>(mDays, 6));
        mWheelHour = promptDialog.findViewById(R.id.wheelHour);
        mWheelHour.TEXT_SIZE = textSize;
        mWheelHour.addChangingListener(this);
        // mWheelDateValue is still 0 here, so the hour and minute lists start empty until a date
        // is chosen.
        fillHours();
        mWheelHour.setAdapter(new ArrayWheelAdapter<String>(mHours, 6));
        mWheelMinute = promptDialog.findViewById(R.id.wheelMinute);
        mWheelMinute.TEXT_SIZE = textSize;
        mWheelMinute.addChangingListener(this);
        fillMinutes();
        mWheelMinute.setAdapter(new ArrayWheelAdapter<String>(mMinutes, 6));
    }

    /**
     * Receives the chosen end time, or null when the no-limit entry is confirmed, plus the
     * constructor's tag.
     */
    public interface OnTimePopupWindowListener {
        void onTimeSelected(Calendar calendar, int tag);
    }

    public void show() {
        promptDialog.show();
    }

    // 只列出工作日，结束时间按周末和非营业时间顺延
    private void fillDates() {
        // Adjustments apply only to rentals under seven whole days; longer ones keep the given
        // stop.
        if (timeLong.day < 7) {
            TimeUtil.TimeDuration timeDurationWeek = new TimeUtil.TimeDuration();
            // Threshold of 4 days plus one opening span. A rental longer than that gets its stop
            // widened to exactly one week after start.
            timeDurationWeek.day = 4;
            timeDurationWeek.hour = openTime.hour;
            timeDurationWeek.minute = openTime.minute;
            if (timeLong.largerThan(timeDurationWeek)) {
                mCalendarStop.setTime(mCalendarStart.getTime());
                mCalendarStop.add(Calendar.DAY_OF_MONTH, 7);
            } else {
                TimeUtil.TimeDuration timeDurationDay = new TimeUtil.TimeDuration();
                timeDurationDay.day = 1;
                // Between one day and that threshold, the stop keeps its clock time and is pushed
                // past the weekend only when it lands on Saturday or Sunday, before Monday
                // opening, or after Friday closing.
                if (timeLong.largerThan(timeDurationDay)) {
                    int dayOfWeek = mCalendarStop.get(Calendar.DAY_OF_WEEK);
                    Calendar weekendSpanStart = Calendar.getInstance();
                    Calendar weekendSpanEnd = Calendar.getInstance();
                    // The span runs from now plus 4 days plus the opening span to now plus 7 days.
                    // With a 9-hour opening span it is 2 days 15 hours, which moves Friday 18:00
                    // to Monday 09:00.
                    weekendSpanStart.add(Calendar.DAY_OF_MONTH, (int) timeDurationWeek.day);
                    weekendSpanStart.add(Calendar.HOUR_OF_DAY, (int) timeDurationWeek.hour);
                    weekendSpanStart.add(Calendar.MINUTE, (int) timeDurationWeek.minute);
                    weekendSpanEnd.add(Calendar.DAY_OF_MONTH, 7);
                    TimeUtil.TimeDuration timeDurationWeekend = TimeUtil.calculateTimeDiff(weekendSpanStart, weekendSpanEnd);
                    if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                        mCalendarStop.add(Calendar.DAY_OF_MONTH, (int) timeDurationWeekend.day);
                        mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationWeekend.hour);
                        mCalendarStop.add(Calendar.MINUTE, (int) timeDurationWeekend.minute);
                    } else if (dayOfWeek == Calendar.MONDAY) {
                        if (mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour ||
                                (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour &&
                                        mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute)) {
                            mCalendarStop.add(Calendar.DAY_OF_MONTH, (int) timeDurationWeekend.day);
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationWeekend.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int) timeDurationWeekend.minute);
                        }
                    } else if (dayOfWeek == Calendar.FRIDAY) {
                        if (mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour ||
                                (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour &&
                                        mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute)) {
                            mCalendarStop.add(Calendar.DAY_OF_MONTH, (int) timeDurationWeekend.day);
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationWeekend.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int) timeDurationWeekend.minute);
                        }
                    }
                } else {
                    // Rentals up to one day but longer than the opening span get stop = start + 1
                    // day. If that day is a weekend it moves 2 more days, so Saturday becomes
                    // Monday and Sunday becomes Tuesday.
                    if (timeLong.largerThan(openTime)) {
                        mCalendarStop.setTime(mCalendarStart.getTime());
                        mCalendarStop.add(Calendar.DAY_OF_MONTH, 1);
                        int dayOfWeek = mCalendarStop.get(Calendar.DAY_OF_WEEK);
                        if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                            mCalendarStop.add(Calendar.DAY_OF_MONTH, 2);
                        }
                    } else {
                        // Rentals within the opening span keep their stop unless it falls outside
                        // opening hours. It is then shifted by the weekend span on the weekend
                        // side of the week and by the overnight gap otherwise.
                        int dayOfWeek = mCalendarStop.get(Calendar.DAY_OF_WEEK);
                        //计算周末时长
                        Calendar weekendSpanStart = Calendar.getInstance();
                        Calendar weekendSpanEnd = Calendar.getInstance();
                        weekendSpanStart.add(Calendar.DAY_OF_MONTH, (int) timeDurationWeek.day);
                        weekendSpanStart.add(Calendar.HOUR_OF_DAY, (int) timeDurationWeek.hour);
                        weekendSpanStart.add(Calendar.MINUTE, (int) timeDurationWeek.minute);
                        weekendSpanEnd.add(Calendar.DAY_OF_MONTH, 7);
                        TimeUtil.TimeDuration timeDurationWeekend = TimeUtil.calculateTimeDiff(weekendSpanStart, weekendSpanEnd);
                        //计算每天的非营业时长
                        Calendar nightSpanStart = Calendar.getInstance();
                        Calendar nightSpanEnd = Calendar.getInstance();
                        // The overnight gap is 24 hours minus the opening span. With 09:00 to
                        // 18:00 it is 15 hours, so a 19:00 stop moves to 10:00 the next day.
                        nightSpanStart.add(Calendar.HOUR_OF_DAY, (int) openTime.hour);
                        nightSpanStart.add(Calendar.MINUTE, (int) openTime.minute);
                        nightSpanEnd.add(Calendar.DAY_OF_MONTH, 1);
                        TimeUtil.TimeDuration timeDurationNight = TimeUtil.calculateTimeDiff(nightSpanStart, nightSpanEnd);

                        if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                            mCalendarStop.add(Calendar.DAY_OF_MONTH, (int) timeDurationWeekend.day);
                            mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationWeekend.hour);
                            mCalendarStop.add(Calendar.MINUTE, (int) timeDurationWeekend.minute);
                        } else if (dayOfWeek == Calendar.MONDAY) {
                            if (mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour ||
                                    (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour &&
                                            mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute)) {
                                mCalendarStop.add(Calendar.DAY_OF_MONTH, (int) timeDurationWeekend.day);
                                mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationWeekend.hour);
                                mCalendarStop.add(Calendar.MINUTE, (int) timeDurationWeekend.minute);
                            } else if (mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour ||
                                    (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour &&
                                            mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute)) {
                                // Monday after closing only needs the overnight gap, which lands
                                // on Tuesday.
                                mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationNight.hour);
                                mCalendarStop.add(Calendar.MINUTE, (int) timeDurationNight.minute);
                            }
                        } else if (dayOfWeek == Calendar.FRIDAY) {
                            if (mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour ||
                                    (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour &&
                                            mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute)) {
                                mCalendarStop.add(Calendar.DAY_OF_MONTH, (int) timeDurationWeekend.day);
                                mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationWeekend.hour);
                                mCalendarStop.add(Calendar.MINUTE, (int) timeDurationWeekend.minute);
                            } else if (mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour ||
                                    (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour &&
                                            mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute)) {
                                mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationNight.hour);
                                mCalendarStop.add(Calendar.MINUTE, (int) timeDurationNight.minute);
                            }
                        } else {
                            // Tuesday to Thursday outside opening hours takes only the overnight
                            // gap.
                            if (mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour ||
                                    (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour &&
                                            mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute) ||
                                    mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour ||
                                    (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour &&
                                            mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute)) {
                                mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationNight.hour);
                                mCalendarStop.add(Calendar.MINUTE, (int) timeDurationNight.minute);
                            }
                        }
                    }


                }
            }
        }
        // Today's closing time uses the unrounded end hour and minute.
        Calendar closingTime = Calendar.getInstance();
        closingTime.set(mCalendarNow.get(Calendar.YEAR),
                mCalendarNow.get(Calendar.MONTH),
                mCalendarNow.get(Calendar.DAY_OF_MONTH),
                mStoreTimeEndHour, mStoreTimeEndMinute, 0);
        closingTime.set(Calendar.MILLISECOND, 0);
        // Names are indexed by DAY_OF_WEEK - 1, so entry 0 must be Sunday's.
        String[] weekdayNames = mActivity.getResources().getStringArray(R.array.items_week);
        mDays.clear();
        mDays.add(mActivity.getString(R.string.no_limit));
        mDayValues.clear();
        mDayValues.add(-1);
        int dayOffset = 0;
        while (true) {
            // Counts whole days to skip until that day's closing time is not before both now and
            // the rental start. For example, now 20:00 with closing 18:00 gives dayOffset 1, so
            // listing starts tomorrow.
            if (mCalendarNow.after(closingTime) || mCalendarStart.after(closingTime)) {//now and start are beyond closingTime
                closingTime.add(Calendar.DAY_OF_MONTH, 1);
                dayOffset++;
            } else
                break;
        }


        // Each probe sits at the rounded opening time of the day, so a day is listed only if it
        // opens no later than mCalendarStop.
        Calendar temp = Calendar.getInstance();
        temp.set(mCalendarNow.get(Calendar.YEAR),
                mCalendarNow.get(Calendar.MONTH),
                mCalendarNow.get(Calendar.DAY_OF_MONTH),
                mStoreTimeStartHour, mStoreTimeStartMinute, 0);
        temp.add(Calendar.DAY_OF_MONTH, dayOffset);
        temp.set(Calendar.MILLISECOND, 0);
        // Adds one entry per day whose opening time is not after mCalendarStop. In this method
        // Sunday (1) and Saturday (7) are skipped, but dayOffset still advances, so offsets stay true
        // calendar-day counts.
        while (true) {
            if (mCalendarStop.before(temp)) {
                break;
            } else {
                int dayOfWeek = temp.get(Calendar.DAY_OF_WEEK);
                if (dayOfWeek > Calendar.SUNDAY && dayOfWeek < Calendar.SATURDAY) {
                    String strDayContent = "";
                    // Offset 0 is labelled today and 1 tomorrow; later days show month and day,
                    // with 1 added because Calendar months count from 0.
                    if (dayOffset > 1) {
                        strDayContent = String.format(mActivity.getString(R.string.picker_date_with_week),
                                (temp.get(Calendar.MONTH) + 1), temp.get(Calendar.DAY_OF_MONTH), weekdayNames[temp.get(Calendar.DAY_OF_WEEK) - 1]);
                    } else if (dayOffset == 0) {
                        strDayContent = String.format(mActivity.getString(R.string.string_picker_date_with_week),
                                mActivity.getString(R.string.today), weekdayNames[dayOfWeek - 1]);
                    } else if (dayOffset == 1) {
                        strDayContent = String.format(mActivity.getString(R.string.string_picker_date_with_week),
                                mActivity.getString(R.string.tomorrow), weekdayNames[temp.get(Calendar.DAY_OF_WEEK) - 1]);
                    }

                    // Added in the same step as the label so both lists stay index-aligned.
                    mDayValues.add(dayOffset);

                    mDays.add(strDayContent);

                }
                temp.add(Calendar.DAY_OF_MONTH, 1);
                dayOffset++;
            }
        }
    }

    /**
     * Same as fillDates, except weekends are listed. Only a stop within the same day is
     * adjusted: to the next day if longer than the opening span, otherwise by the overnight gap
     * when it falls outside opening hours.
     */
    private void fillDatesWithWeekends() {
        if (timeLong.day == 0) {
            if (timeLong.largerThan(openTime)) {
                mCalendarStop.setTime(mCalendarStart.getTime());
                mCalendarStop.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                if (mCalendarStop.get(Calendar.HOUR_OF_DAY) > mStoreTimeEndHour ||
                        (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeEndHour &&
                                mCalendarStop.get(Calendar.MINUTE) > mStoreTimeEndMinute) ||
                        mCalendarStop.get(Calendar.HOUR_OF_DAY) < mStoreTimeStartHour ||
                        (mCalendarStop.get(Calendar.HOUR_OF_DAY) == mStoreTimeStartHour &&
                                mCalendarStop.get(Calendar.MINUTE) < mStoreTimeStartMinute)) {
                    //计算每天的非营业时长
                    Calendar nightSpanStart = Calendar.getInstance();
                    Calendar nightSpanEnd = Calendar.getInstance();
                    nightSpanStart.add(Calendar.HOUR_OF_DAY, (int) openTime.hour);
                    nightSpanStart.add(Calendar.MINUTE, (int) openTime.minute);
                    nightSpanEnd.add(Calendar.DAY_OF_MONTH, 1);
                    TimeUtil.TimeDuration timeDurationNight = TimeUtil.calculateTimeDiff(nightSpanStart, nightSpanEnd);
                    mCalendarStop.add(Calendar.HOUR_OF_DAY, (int) timeDurationNight.hour);
                    mCalendarStop.add(Calendar.MINUTE, (int) timeDurationNight.minute);
                }
            }
        }
        Calendar closingTime = Calendar.getInstance();
        closingTime.set(mCalendarNow.get(Calendar.YEAR),
                mCalendarNow.get(Calendar.MONTH),
                mCalendarNow.get(Calendar.DAY_OF_MONTH),
                mStoreTimeEndHour, mStoreTimeEndMinute, 0);
        closingTime.set(Calendar.MILLISECOND, 0);
        String[] weekdayNames = mActivity.getResources().getStringArray(R.array.items_week);
        mDays.clear();
        mDays.add(mActivity.getString(R.string.no_limit));
        mDayValues.clear();
        mDayValues.add(-1);
        int dayOffset = 0;
        while (true) {
            if (mCalendarNow.after(closingTime) || mCalendarStart.after(closingTime)) {//now and start are beyond closingTime
                closingTime.add(Calendar.DAY_OF_MONTH, 1);
                dayOffset++;
            } else
                break;
        }


        Calendar temp = Calendar.getInstance();
        temp.set(mCalendarNow.get(Calendar.YEAR),
                mCalendarNow.get(Calendar.MONTH),
                mCalendarNow.get(Calendar.DAY_OF_MONTH),
                mStoreTimeStartHour, mStoreTimeStartMinute, 0);
        temp.add(Calendar.DAY_OF_MONTH, dayOffset);
        temp.set(Calendar.MILLISECOND, 0);
        // Here every day up to the stop is listed, so after the -1 entry the offsets rise by one
        // from the first open day.
        while (true) {
            if (mCalendarStop.before(temp)) {
                break;
            } else {
                int dayOfWeek = temp.get(Calendar.DAY_OF_WEEK);
                String strDayContent = "";
                if (dayOffset > 1) {
                    strDayContent = String.format(mActivity.getString(R.string.picker_date_with_week),
                            (temp.get(Calendar.MONTH) + 1), temp.get(Calendar.DAY_OF_MONTH), weekdayNames[temp.get(Calendar.DAY_OF_WEEK) - 1]);
                } else if (dayOffset == 0) {
                    strDayContent = String.format(mActivity.getString(R.string.string_picker_date_with_week),
                            mActivity.getString(R.string.today), weekdayNames[dayOfWeek - 1]);
                } else if (dayOffset == 1) {
                    strDayContent = String.format(mActivity.getString(R.string.string_picker_date_with_week),
                            mActivity.getString(R.string.tomorrow), weekdayNames[temp.get(Calendar.DAY_OF_WEEK) - 1]);
                }
                mDayValues.add(dayOffset);
                mDays.add(strDayContent);
                temp.add(Calendar.DAY_OF_MONTH, 1);
                dayOffset++;
            }
        }
    }

    private void fillHours() {
        // Index 0 is the no-limit entry, which offers no hours.
        if (mWheelDateValue == 0) {
            mHours.clear();
        } else {
            // Probes start at the whole opening hour of the chosen day, with minutes at 0 whatever
            // the start minute is.
            Calendar temp = Calendar.getInstance();
            temp.set(mCalendarNow.get(Calendar.YEAR),
                    mCalendarNow.get(Calendar.MONTH),
                    mCalendarNow.get(Calendar.DAY_OF_MONTH),
                    mStoreTimeStartHour, 0, 0);
            // The stored offset, not the wheel index, moves the probe, because fillDates skips
            // weekend days.
            temp.add(Calendar.DAY_OF_MONTH, mDayValues.get(mWheelDateValue));
            temp.set(Calendar.MILLISECOND, 0);

            mHours.clear();
            String[] items = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09",
                    "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                    "20", "21", "22", "23"};
            // Both ends are inclusive, so 09:00 to 18:00 offers hours 9 through 18 before
            // clipping.
            int indexStart = mStoreTimeStartHour;
            int indexEnd = mStoreTimeEndHour;
            LogUtil.d("DialogTimeSelect", "hour temp time:" + TimeUtil.stringFrom(temp));
            LogUtil.d("DialogTimeSelect", "mCalendarStop time:" + TimeUtil.stringFrom(mCalendarStop));
            for (int i = indexStart; i <= indexEnd; i++) {
                // An hour is kept only if its :00 is not after the stop and its :50 slot is not
                // before the start. For example, a 10:35 start keeps 10 (10:50) and drops 9
                // (9:50).
                if (temp.after(mCalendarStop))
                    break;
                temp.add(Calendar.MINUTE, 50);
                if (temp.after(mCalendarStart) || temp.equals(mCalendarStart))
                    mHours.add(items[i]);
                // Undoes the 50-minute probe so the next hour is tested from its :00.
                temp.add(Calendar.MINUTE, -50);
                temp.add(Calendar.HOUR_OF_DAY, 1);
            }
        }
    }

    private void fillMinutes() {
        // The no-limit entry offers no minutes.
        if (mWheelDateValue == 0) {
            mMinutes.clear();
        } else {
            // Midnight of the chosen day plus the selected hour. The hour list must have an entry
            // at mWheelHourValue, or the lookup throws.
            Calendar temp = Calendar.getInstance();
            temp.set(mCalendarNow.get(Calendar.YEAR),
                    mCalendarNow.get(Calendar.MONTH),
                    mCalendarNow.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0);
            temp.set(Calendar.MILLISECOND, 0);
            temp.add(Calendar.DAY_OF_MONTH, mDayValues.get(mWheelDateValue));
            temp.add(Calendar.HOUR_OF_DAY, StringUtil.stringToInt(mHours.get(mWheelHourValue),
                    mCalendarStart.get(Calendar.HOUR_OF_DAY)));

            LogUtil.d("DialogTimeSelect", "minute temp time:" + TimeUtil.stringFrom(temp));

            mMinutes.clear();
            // Slots are 10 minutes apart, matching the 50-minute probe in fillHours.
            String[] items = {"00", "10", "20", "30", "40", "50"};

            int indexStart = 0;
            int indexEnd = 6;
            int hour = temp.get(Calendar.HOUR_OF_DAY);
            // In the opening hour the first slot at or after the start minute becomes the lower
            // bound. A minute of 25 gives index 3 ("30"). The constructor's rounding guarantees
            // such a slot exists.
            if (hour == mStoreTimeStartHour) {
                for (int i = 0; i < items.length; i++) {
                    int minutes = StringUtil.stringToInt(items[i], 0);
                    if (minutes == mStoreTimeStartMinute ||
                            minutes > mStoreTimeStartMinute) {
                        indexStart = i;
                        break;
                    }
                }

            }
            // In the closing hour the first slot past the end minute becomes the exclusive upper
            // bound. A minute of 30 gives index 4, so 00 to 30 remain; 50 or more leaves all six
            // slots.
            if (hour == mStoreTimeEndHour) {
                for (int i = 0; i < items.length; i++) {
                    int minutes = StringUtil.stringToInt(items[i], 0);
                    if (minutes > mStoreTimeEndMinute) {
                        indexEnd = i;
                        break;
                    }
                }
            }
            // Moves the probe to the first slot so it stays equal to items[i] inside the loop.
            temp.add(Calendar.MINUTE, indexStart * 10);
            for (int i = indexStart; i < indexEnd; i++) {
                if (temp.after(mCalendarStop))
                    break;
                // Slots before the start are skipped, but the loop goes on; the first slot past
                // the stop ends it.
                if (temp.before(mCalendarStart)) {
                } else {
                    mMinutes.add(items[i]);
                }
                temp.add(Calendar.MINUTE, 10);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                promptDialog.dismiss();
                break;
            case R.id.btnConfirm:
                // Confirming the no-limit entry reports a null calendar.
                if (mWheelDateValue == 0) {
                    if (mOnTimePopupWindowListener != null) {
                        mOnTimePopupWindowListener.onTimeSelected(null, mTag);
                    }
                } else {
                    // Rebuilt from now's date with the picked hour and minute, and the day offset
                    // is added last. Calendar rolls month and year, so January 30 plus 3 gives
                    // February 2. Both the hour and minute lists must have an entry at the
                    // selected index, or the lookup throws.
                    Calendar cal = Calendar.getInstance();
                    cal.set(mCalendarNow.get(Calendar.YEAR),
                            mCalendarNow.get(Calendar.MONTH),
                            mCalendarNow.get(Calendar.DAY_OF_MONTH),
                            StringUtil.stringToInt(mHours.get(mWheelHourValue), mCalendarNow.get(Calendar.HOUR_OF_DAY)),
                            StringUtil.stringToInt(mMinutes.get(mWheelMinuteValue), mCalendarNow.get(Calendar.MINUTE)),
                            0);
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.add(Calendar.DAY_OF_MONTH, mDayValues.get(mWheelDateValue));
                    if (mOnTimePopupWindowListener != null) {
                        mOnTimePopupWindowListener.onTimeSelected(cal, mTag);
                    }
                }


                // Dismisses after either path, whether or not a listener is set.
                promptDialog.dismiss();
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Order matters. The hour index is reset to 0 before fillMinutes because fillMinutes reads
        // mHours at mWheelHourValue, and an old index could point past the rebuilt list.
        if (wheel == mWheelDate) {
            mWheelDateValue = newValue;
            fillHours();
            mWheelHour.setAdapter(new ArrayWheelAdapter<String>(mHours));
            mWheelHourValue = 0;
            mWheelHour.setCurrentItem(mWheelHourValue);
            fillMinutes();
            mWheelMinute.setAdapter(new ArrayWheelAdapter<String>(mMinutes));
            mWheelMinuteValue = 0;
            mWheelMinute.setCurrentItem(0);
        } else if (wheel == mWheelHour) {
            // Only the minutes depend on the hour; the date list is left as it is.
            mWheelHourValue = newValue;
            fillMinutes();
            mWheelMinute.setAdapter(new ArrayWheelAdapter<String>(mMinutes));
            mWheelMinuteValue = 0;
            mWheelMinute.setCurrentItem(0);
        } else {
            // A minute change only records the index, which onClick reads.
            mWheelMinuteValue = newValue;
        }
    }
}
