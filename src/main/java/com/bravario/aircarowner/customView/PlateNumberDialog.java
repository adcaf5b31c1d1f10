/*
 * Builds a bottom-anchored dialog for a plate prefix. The constructor sets the window to the full
 * screen width and fills one wheel from the 31 province strings in PROVINCES. It fills the other
 * wheel with the 26 letters A to Z and sizes both wheels' text from the screen height. The wheels'
 * current indexes point into mProvinces and mLetters. On confirm, onClick reads both to build the
 * text for the listener; cancel only dismisses.
 */
package com.bravario.aircarowner.customView;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.wheelview.ArrayWheelAdapter;
import com.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-width plate prefix picker anchored to the bottom: a wheel of province short names and a
 * wheel of letters A to Z. Confirm reports the two joined, e.g. "沪B"; cancel reports nothing.
 */
public class PlateNumberDialog extends Dialog implements View.OnClickListener {

	public interface OnCarNumberSelectedListener {
		public void onCarNumberSelected(String carNumber);
	}

	/**
	 * Order matters: a wheel index is the position in this array, and the constructor's starting
	 * index 2 relies on it.
	 */
	private static final int[] PROVINCES = {
			R.string.carno_prov_1, R.string.carno_prov_2, R.string.carno_prov_3, R.string.carno_prov_4,
			R.string.carno_prov_5, R.string.carno_prov_6, R.string.carno_prov_7, R.string.carno_prov_8,
			R.string.carno_prov_9, R.string.carno_prov_10, R.string.carno_prov_11, R.string.carno_prov_12,
			R.string.carno_prov_13, R.string.carno_prov_14, R.string.carno_prov_15, R.string.carno_prov_16,
			R.string.carno_prov_17, R.string.carno_prov_18, R.string.carno_prov_19, R.string.carno_prov_20,
			R.string.carno_prov_21, R.string.carno_prov_22, R.string.carno_prov_23, R.string.carno_prov_24,
			R.string.carno_prov_25, R.string.carno_prov_26, R.string.carno_prov_27, R.string.carno_prov_28,
			R.string.carno_prov_29, R.string.carno_prov_30, R.string.carno_prov_31
	};

	private WheelView wheelProvince;
	private WheelView wheelLetter;

	/**
	 * Filled once in the constructor; they are the wheels' data and also the source of the
	 * confirmed text.
	 */
	private List<String> mProvinces = new ArrayList<String>();
	private List<String> mLetters = new ArrayList<String>();

	private OnCarNumberSelectedListener mListener;

	public PlateNumberDialog(Context context, String title, OnCarNumberSelectedListener listener) {
		super(context, R.style.dialog_style);
		mListener = listener;
		setContentView(R.layout.dialog_plate_number);

		// Screen size in pixels: the width sets the dialog's width, the height sets the wheel text
		// size.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = screenWidth;
		dialogWindow.setAttributes(lp);

		dialogWindow.setWindowAnimations(R.style.dialog_anim_style);

		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		TextView txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText(title);

		for (int id : PROVINCES) {
			mProvinces.add(context.getString(id));
		}
		for (char c = 'A'; c <= 'Z'; c++) {
			mLetters.add(String.valueOf(c));
		}

		// Integer division runs first, so the height is truncated before scaling: 1920 gives 1920
		// / 100 = 19, times 3 = 57.
		final int textSize = screenHeight / 100 * 3;

		wheelProvince = findViewById(R.id.wheelProvince);
		wheelProvince.TEXT_SIZE = textSize;
		wheelProvince.setAdapter(new ArrayWheelAdapter<String>(mProvinces));

		wheelLetter = findViewById(R.id.wheelLetter);
		wheelLetter.TEXT_SIZE = textSize;
		wheelLetter.setAdapter(new ArrayWheelAdapter<String>(mLetters));

		// Starts at the prefix the activation form shows by default (carno_prov_3 + "B").
		wheelProvince.setCurrentItem(2);
		wheelLetter.setCurrentItem(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			// Reads both wheels at the moment of confirm; nothing is stored while they scroll.
			mListener.onCarNumberSelected(mProvinces.get(wheelProvince.getCurrentItem())
					+ mLetters.get(wheelLetter.getCurrentItem()));
			dismiss();
			break;
		case R.id.btnCancel:
			dismiss();
			break;
		}
	}
}
