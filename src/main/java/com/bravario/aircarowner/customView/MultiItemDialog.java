/*
 * Shows a bottom-anchored, full-width dialog with a single wheel over the given strings and
 * reports the selected position on Confirm; Cancel only dismisses.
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

import java.util.List;

public class MultiItemDialog extends Dialog implements View.OnClickListener {

	/**
	 * Gets only the wheel index, which matches the position in the list passed to the constructor.
	 */
	public interface OnItemSelectedListener {
		public void onItemSelected(int position);
	}

	private WheelView wheelItem;

	private OnItemSelectedListener mListener;

	public MultiItemDialog(Context context, String title, List<String> items,
			OnItemSelectedListener listener) {
		super(context, R.style.dialog_style);
		mListener = listener;
		setContentView(R.layout.dialog_multi_items);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Setting the width to the full screen width makes the dialog span the bottom edge.
		lp.width = screenWidth;
		dialogWindow.setAttributes(lp);

		dialogWindow.setWindowAnimations(R.style.dialog_anim_style);

		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		TextView txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText(title);

		// Text size is three hundredths of the screen height after integer division, e.g. 1920
		// pixels gives 57.
		final int textSize = screenHeight / 100 * 3;

		wheelItem = findViewById(R.id.wheelItem);
		wheelItem.TEXT_SIZE = textSize;
		wheelItem.setAdapter(new ArrayWheelAdapter<String>(items, 8));
	}

	@Override
	public void onClick(View v) {
		// 点击事件
		switch (v.getId()) {
		case R.id.btnConfirm:
			// With no listener, Confirm still closes the dialog, but the choice is dropped.
			if (mListener != null) {
				mListener.onItemSelected(wheelItem.getCurrentItem());
			}
			dismiss();
			break;
		case R.id.btnCancel:
			dismiss();
			break;
		}
	}
}
