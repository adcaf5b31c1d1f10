/*
 * Presents a bottom-anchored date picker with year, month and day wheels that offer no date later
 * than the given current date. Years run from yearForward years back up to the current year. When
 * the current year is selected, the month wheel is cut to the months up to now, and in the current
 * month the day wheel ends at today. Changing the year refills the months and then the days, and
 * changing the month refills the days; each refill replaces the adapter and clamps the selection
 * into the new range. Confirm builds a Calendar from the three wheel indexes and passes it to the
 * listener set through setDateSelectedListener.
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
import com.wheelview.ArrayWheelAdapter;
import com.wheelview.OnWheelChangedListener;
import com.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateDialog extends Dialog implements View.OnClickListener,
		OnWheelChangedListener {

	private static final String TAG = "DateDialog";

	public static interface OnDateDialogListener {
		public void onDateSelected(Calendar date);
	}

	/** 滚轮显示的月份 */
	private String mMonthNames[] = { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
			"9月", "10月", "11月", "12月" };

	/** 滚轮显示的年份 */
	private List<String> mYears;
	/** 滚轮显示的月份 */
	private List<String> mMonths;
	/** 滚轮显示的日期 */
	private List<String> mDays;
	/**
	 * First year on the year wheel; wheel index i stands for the year mYearStart + i.
	 */
	private int mYearStart;

	/**
	 * Day counts per month, indexed from 0 for January; fillDays uses 29 for February in leap
	 * years.
	 */
	private int[] mDayNum = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	private TextView txtTitle;
	private WheelView mWheelYear;
	private WheelView mWheelMonth;
	private WheelView mWheelDay;
	private Button btnConfirm;
	private Button btnCancel;

	private OnDateDialogListener mOnDateDialogListener;
	private Activity mActivity;
	private Calendar mCalendarNow;

	public DateDialog(Activity activity, String title, Calendar calendarNow,
			int yearForward) {
		super(activity, R.style.dialog_style);

		mYears = new ArrayList<String>();
		mMonths = new ArrayList<String>();
		mDays = new ArrayList<String>();

		this.mActivity = activity;
		mCalendarNow = calendarNow;
		int year = mCalendarNow.get(Calendar.YEAR);
		mYearStart = year - yearForward;
		// A yearForward larger than the current year would give a negative start, so the start is
		// floored at 0.
		if (mYearStart < 0)
			mYearStart = 0;

		setContentView(R.layout.dialog_date);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = screenWidth;
		dialogWindow.setAttributes(lp);

		dialogWindow.setWindowAnimations(R.style.dialog_anim_style);

		btnConfirm = findViewById(R.id.btnConfirm);
		btnCancel = findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText(title);

		// Integer division truncates first: a 1280-pixel screen gives 12 * 3 = 36.
		final int textSize = screenHeight / 100 * 3;
		LogUtil.d(TAG, "TimeDialog screenHeight:" + screenHeight + " textSize"
				+ textSize);

		// 设置年份控件
		mWheelYear = findViewById(R.id.wheelYear);
		mWheelYear.TEXT_SIZE = textSize;
		mWheelYear.addChangingListener(this);
		fillYears();
		mWheelYear.setAdapter(new ArrayWheelAdapter<String>(mYears, 6));

		// 设置月份控件
		mWheelMonth = findViewById(R.id.wheelMonth);
		mWheelMonth.TEXT_SIZE = textSize;
		mWheelMonth.addChangingListener(this);
		for (int i = 0; i < mMonthNames.length; i++) {
			mMonths.add(mMonthNames[i]);
		}
		mWheelMonth.setAdapter(new ArrayWheelAdapter<String>(mMonths, 6));

		// 设置日期控件
		mWheelDay = findViewById(R.id.wheelDay);
		mWheelDay.TEXT_SIZE = textSize;
		mWheelDay.addChangingListener(this);
		// fillDays reads the current items of the year and month wheels, so it must run after
		// both wheels have been set up.
		fillDays();
		mWheelDay.setAdapter(new ArrayWheelAdapter<String>(mDays, 6));

		// 默认选中25年前
		mWheelYear.setCurrentItem(yearForward - 25);
	}

	public void setDateSelectedListener(
			OnDateDialogListener onDateDialogListener) {
		this.mOnDateDialogListener = onDateDialogListener;
	}

	/**
	 * 
	 * @Title: fillYears
	 * @Description: 填充年份
	 */
	private void fillYears() {
		mYears.clear();

		int year = mCalendarNow.get(Calendar.YEAR);
		// Inclusive range, so the wheel holds yearForward + 1 entries when the start was not
		// clamped.
		for (int i = mYearStart; i <= year; i++) {
			mYears.add(i + mActivity.getString(R.string.year));
		}
	}

	private void fillMonths(int oldValue, int newValue) {
		int year = mCalendarNow.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based like the month wheel index, so a current month index of 4
		// leaves five entries.
		if (mYearStart + newValue == year) {
			mMonths.clear();
			int month = mCalendarNow.get(Calendar.MONTH);
			for (int i = 0; i <= month; i++) {
				mMonths.add(mMonthNames[i]);
			}
		} else if (mYearStart + oldValue == year) {
			mMonths.clear();
			for (int i = 0; i < mMonthNames.length; i++) {
				mMonths.add(mMonthNames[i]);
			}
		}
	}

	private void fillDays() {
		mDays.clear();
		int yearWheelValue = mWheelYear.getCurrentItem();
		int monthWheelValue = mWheelMonth.getCurrentItem();
		int year = mCalendarNow.get(Calendar.YEAR);
		int month = mCalendarNow.get(Calendar.MONTH);
		int yearSelect = mYearStart + yearWheelValue;
		// Only the current year and month are cut off at today's day of month.
		if (yearSelect == year && monthWheelValue == month) {
			int day = mCalendarNow.get(Calendar.DAY_OF_MONTH);
			for (int i = 1; i <= day; i++) {
				mDays.add(i + mActivity.getString(R.string.day));
			}
		} else {
			if (monthWheelValue == 1) {
				// 闰年判断
				if ((yearSelect % 100 == 0 && yearSelect % 400 == 0)
						|| (yearSelect % 100 != 0 && yearSelect % 4 == 0)) {
					for (int i = 1; i <= 29; i++) {
						mDays.add(i + mActivity.getString(R.string.day));
					}
				} else {
					for (int i = 1; i <= mDayNum[monthWheelValue]; i++) {
						mDays.add(i + mActivity.getString(R.string.day));
					}
				}
			} else {
				for (int i = 1; i <= mDayNum[monthWheelValue]; i++) {
					mDays.add(i + mActivity.getString(R.string.day));
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// 点击事件
		switch (v.getId()) {
		case R.id.btnConfirm:
			int yearWheelValue = mWheelYear.getCurrentItem();
			int monthWheelValue = mWheelMonth.getCurrentItem();
			int dayWheelValue = mWheelDay.getCurrentItem();
			Calendar result = Calendar.getInstance();
			// The month index maps straight to Calendar's zero-based month, and the day index gets
			// +1 because the wheel's first entry is day 1; the time-of-day fields keep the time of
			// this call.
			result.set(mYearStart + yearWheelValue, monthWheelValue,
					dayWheelValue + 1);

			if (mOnDateDialogListener != null) {
				mOnDateDialogListener.onDateSelected(result);
			}
			dismiss();
			break;
		case R.id.btnCancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mWheelYear) {
			fillMonths(oldValue, newValue);
			mWheelMonth.setAdapter(new ArrayWheelAdapter<String>(mMonths));
			// A month past the shortened list is moved back to its last month, as the day is below.
			if (mWheelMonth.getCurrentItem() >= mMonths.size()) {
				mWheelMonth.setCurrentItem(mMonths.size() - 1);
			}
			// The day index is read before fillDays so it can be clamped if the new range is
			// shorter, e.g. index 30 moved to a 30-day month becomes 29.
			int dayWheelValue = mWheelDay.getCurrentItem();
			fillDays();
			mWheelDay.setAdapter(new ArrayWheelAdapter<String>(mDays));
			if (dayWheelValue >= mDays.size()) {
				dayWheelValue = mDays.size() - 1;
				mWheelDay.setCurrentItem(dayWheelValue);
			}
		} else if (wheel == mWheelMonth) {
			// Same day clamp as for a year change, covering moves between months of different
			// lengths.
			int dayWheelValue = mWheelDay.getCurrentItem();
			fillDays();
			mWheelDay.setAdapter(new ArrayWheelAdapter<String>(mDays));
			if (dayWheelValue >= mDays.size()) {
				dayWheelValue = mDays.size() - 1;
				mWheelDay.setCurrentItem(dayWheelValue);
			}
		}
	}
}
