/*
 * Builds one of three caution dialogs, chosen by which constructor is used: a title-and-message
 * box with two buttons, the same box with one button, or a bottom-anchored, full-width list of
 * choices with a cancel button. Each constructor inflates its own layout and wires clicks to the
 * matching nested listener interface. Every click dismisses the dialog first and then calls the
 * listener, if one was given.
 */
package com.bravario.aircarowner.customView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.adapter.ListViewBaseAdapter;

import java.util.List;

/***
 * @ClassName: CautionDialog
 * @Description: 操作提示 dialog box
 * 
 */
public class CautionDialog extends Dialog {

	/**
	 * Two-button form; the negative and positive strings replace the layout's button text only
	 * when they are non-empty, otherwise the layout's own labels stay.
	 */
	public CautionDialog(Context context, String title, String content,
			String negativeBtnStr, String positiveBtnStr,
			final DialogTwoButtonOnClickListener listener) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.dialog_caution2);

		TextView dialogTitle = findViewById(R.id.txt_title);
		// A null or empty title hides the title view entirely instead of leaving a blank line.
		if (TextUtils.isEmpty(title)) {
			dialogTitle.setVisibility(View.GONE);
		} else {
			dialogTitle.setText(title);
		}

		TextView txtContent = findViewById(R.id.txt_caution);
		// Null content is shown as an empty message.
		txtContent.setText(content == null ? "" : content);

		Button dialogPositiveBtn = findViewById(R.id.positive);
		if (!TextUtils.isEmpty(positiveBtnStr)) {
			dialogPositiveBtn.setText(positiveBtnStr);
		}
		dialogPositiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onPositiveClick();
				}
			}
		});
		Button dialogNegativeBtn = findViewById(R.id.negative);
		if (!TextUtils.isEmpty(negativeBtnStr)) {
			dialogNegativeBtn.setText(negativeBtnStr);
		}
		dialogNegativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onNegativeClick();
				}
			}
		});

	}

	/**
	 * Single-button form with its own layout; the title, content and button text follow the same
	 * null and empty rules as the two-button form.
	 */
	public CautionDialog(Context context, String title, String content,
			String btnStr,
			final DialogSingleButtonOnClickListener listener) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.dialog_caution1);

		TextView dialogTitle = findViewById(R.id.txt_title);
		if (TextUtils.isEmpty(title)) {
			dialogTitle.setVisibility(View.GONE);
		} else {
			dialogTitle.setText(title);
		}

		TextView txtContent = findViewById(R.id.txt_caution);
		txtContent.setText(content == null ? "" : content);

		Button btnDialog = findViewById(R.id.btn_dialog);
		if (!TextUtils.isEmpty(btnStr)) {
			btnDialog.setText(btnStr);
		}
		btnDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onDialogButtonClick();
				}
			}
		});
	}

	/**
	 * List form: only the tapped row's position in the given list reaches the listener, so the
	 * caller maps it back to its own data.
	 */
	public CautionDialog(Context context, List<String> items,
			final DialogMultiItemOnClickListener listener) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.dialog_multi_item);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;

		Window dialogWindow = getWindow();
		// Bottom gravity together with full screen width makes the list span the bottom edge of
		// the screen.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = screenWidth;
		dialogWindow.setAttributes(lp);

		dialogWindow.setWindowAnimations(R.style.dialog_anim_style);

		ListView listItem = findViewById(R.id.list_item);
		AdapterItem adapterItem = new AdapterItem(context);
		listItem.setAdapter(adapterItem);
		adapterItem.setItems(items);
		listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onDialogItemSelect(position);
				}
			}
		});

		// Cancel only dismisses the dialog and calls no listener.
		Button btnCancel = findViewById(R.id.txt_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public interface DialogTwoButtonOnClickListener {
		public void onPositiveClick();

		public void onNegativeClick();
	}

	public interface DialogSingleButtonOnClickListener {
		public void onDialogButtonClick();
	}

	public interface DialogMultiItemOnClickListener {
		public void onDialogItemSelect(int position);
	}

	/**
	 * Rows reuse a recycled view and keep its TextView in the view's tag, so the lookup by id runs
	 * only when a row is first inflated.
	 */
	class AdapterItem extends ListViewBaseAdapter<String> {

		public AdapterItem(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtItem = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_multi_dialog,
						null);
				txtItem = convertView.findViewById(R.id.txt_item);
				convertView.setTag(txtItem);
			} else {
				txtItem = (TextView) convertView.getTag();
			}
			txtItem.setText(getItem(position));
			return convertView;
		}

	}

}
