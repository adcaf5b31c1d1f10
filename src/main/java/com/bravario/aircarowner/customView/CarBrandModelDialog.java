/*
 * Shows a bottom-anchored, full-width dialog with two linked wheels. Picking a brand on the first
 * wheel refills the second wheel with that brand's models, and Confirm passes the chosen brand and
 * model strings to the listener. mBrands is built once from the CarBrand list. mModels is rebuilt
 * in place on each brand change and wrapped in a fresh adapter. The model wheel starts with the
 * first brand's models, so both wheels agree before any scroll.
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
import com.bravario.aircarowner.bean.CarBrand;
import com.wheelview.ArrayWheelAdapter;
import com.wheelview.OnWheelChangedListener;
import com.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CarBrandModelDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Receives the chosen names; either one is an empty string when its wheel had nothing to show.
	 */
	public interface OnCarBrandModelSelectListener {
		void onCarBrandModelSelect(String brand, String model);
	}

	private WheelView wheelBrand;
	private WheelView wheelModel;

	private List<String> mBrands;
	private List<String> mModels = new ArrayList<String>();
	/**
	 * Kept so onChanged can find a model list by the brand wheel's index, which lines up with
	 * mBrands because both come from this list in the same order.
	 */
	private List<CarBrand> mCarBrands;

	private OnCarBrandModelSelectListener mListener;

	public CarBrandModelDialog(Context context, String title,
			List<CarBrand> carBrands, OnCarBrandModelSelectListener listener) {
		super(context, R.style.dialog_style);
		mListener = listener;
		mCarBrands = carBrands;

		// 初始化显示数据
		mBrands = new ArrayList<String>();
		mModels = new ArrayList<String>();
		if (mCarBrands != null) {
			for (int i = 0; i < mCarBrands.size(); i++) {
				mBrands.add(mCarBrands.get(i).getBrand());
			}
		}
		// The models are filled only when there is at least one brand; with a null or empty list
		// both wheels stay empty.
		if (mBrands.size() > 0) {
			for (int i = 0; i < mCarBrands.get(0).getModel_list().size(); i++) {
				mModels.add(mCarBrands.get(0).getModel_list().get(i).getModel());
			}
		}

		// 设置布局
		setContentView(R.layout.dialog_car_brand_model);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = screenWidth;
		dialogWindow.setAttributes(lp);

		dialogWindow.setWindowAnimations(R.style.dialog_anim_style);

		// 设置按钮
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		// 设置标题
		TextView txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText(title == null ? "" : title);

		// Integer division drops the remainder first, e.g. a 1920-pixel screen gives 19 * 3 = 57.
		final int textSize = screenHeight / 100 * 3;

		// 设置品牌控件
		wheelBrand = findViewById(R.id.wheelBrand);
		wheelBrand.TEXT_SIZE = textSize;
		wheelBrand.setAdapter(new ArrayWheelAdapter<String>(mBrands, 8));
		// Only the brand wheel is listened to; moving the model wheel needs no refill.
		wheelBrand.addChangingListener(this);

		// 设置型号控件
		wheelModel = findViewById(R.id.wheelModel);
		wheelModel.TEXT_SIZE = textSize;
		wheelModel.setAdapter(new ArrayWheelAdapter<String>(mModels, 8));
	}

	@Override
	public void onClick(View v) {
		// 点击事件
		switch (v.getId()) {
		case R.id.btnConfirm:
			String brand = "";
			String model = "";
			// Empty lists are checked so that an empty wheel yields "" instead of an index lookup.
			if (mBrands.size() > 0) {
				brand = mBrands.get(wheelBrand.getCurrentItem());
			}
			if (mModels.size() > 0) {
				model = mModels.get(wheelModel.getCurrentItem());
			}

			if (mListener != null) {
				mListener.onCarBrandModelSelect(brand, model);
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
		mModels.clear();
		for (int i = 0; i < mCarBrands.get(newValue).getModel_list().size(); i++) {
			mModels.add(mCarBrands.get(newValue).getModel_list().get(i)
					.getModel());
		}
		wheelModel.setAdapter(new ArrayWheelAdapter<String>(mModels));
		// If the new brand has fewer models than the old position, the selection is pulled back to
		// its last model.
		if (wheelModel.getCurrentItem() >= mModels.size()) {
			wheelModel.setCurrentItem(mModels.size() - 1);
		}
	}
}
