/*
 * Registers a new user in three server steps. The first step requests an SMS verification code and
 * starts a countdown on the button. The second checks the code, and its success starts the third
 * step, registration. One progress dialog spans both the check and the registration until the
 * register result dismisses it. A Handler reschedules runnableUpdateTime once a second, and
 * onDestroy removes it together with the action listener.
 */
package com.bravario.aircarowner.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.ui.other.ActivityWebView;

/**
 * 用户注册
 */
public class ActivityRegister extends BaseActivity implements View.OnClickListener, ActionListener {

	/**
	 * Seconds the obtain-code button stays disabled after a code is sent.
	 */
	public static final int OBTAIN_VERIFY_CODE_TIME = 60;

	private EditText editPhone;
	private EditText editVerifyCode;
	private Button btnObtainVerifyCode;
	private EditText editPassword;
	private UserAction mUserAction;
	private Handler mHandler;
	/**
	 * Seconds left in the countdown; set to OBTAIN_VERIFY_CODE_TIME on success and lowered by one
	 * each tick.
	 */
	private int time;
	private Runnable runnableUpdateTime = new Runnable() {
		@Override
		public void run() {
			// Trace: time starts at 60, and the first tick one second later shows 59. The tick
			// that brings it to 0 re-enables the button, so it stays disabled for 60 seconds.
			time--;
			if (time > 0) {
				btnObtainVerifyCode.setText(String.format(getString(R.string.acquire_again_int_second), time));
				mHandler.postDelayed(this, 1000);
			} else {
				btnObtainVerifyCode.setEnabled(true);
				btnObtainVerifyCode.setTextColor(getResources().getColor(R.color.white));
				btnObtainVerifyCode.setText(R.string.acquire_again);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mUserAction = mAppModel.getUserAction();
		mUserAction.attach(this);
		mHandler = new Handler();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mUserAction.detach(this);
		// Removing the pending tick stops it from touching views after the screen is gone.
		mHandler.removeCallbacks(runnableUpdateTime);
	}

	private void initView() {
		// 标题设置
		findViewById(R.id.lyt_back).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.register);
		// 註冊信息
		editPhone = findViewById(R.id.edit_phone);
		editVerifyCode = findViewById(R.id.edit_verify_code);
		btnObtainVerifyCode = findViewById(R.id.btn_obtain_verify_code);
		btnObtainVerifyCode.setOnClickListener(this);
		editPassword = findViewById(R.id.edit_password);
		findViewById(R.id.lyt_protocol).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lyt_back:
				finish();
				break;
			case R.id.btn_obtain_verify_code://获取验证码
				String phone = editPhone.getText().toString();
				phone = phone.trim();
				if (phone.isEmpty()) {
					editPhone.requestFocus();
					showToast(R.string.phone_number_cant_be_empty);
				} else if (phone.length() != 11) {
					editPhone.requestFocus();
					showToast(R.string.error_phone_number_format);
				} else {
					showProgress(null);
					mUserAction.obtainVericode(phone, Operation.UserAction_obtainVericode);
				}
				break;
			case R.id.lyt_protocol://平台协议
				ActivityWebView.launchPlatformProtocol(this);
				break;
			case R.id.btn_register:
				phone = editPhone.getText().toString();
				phone = phone.trim();
				String verifyCode = editVerifyCode.getText().toString();
				verifyCode = verifyCode.trim();
				// The password is not trimmed, so spaces count toward the six-character minimum.
				String password = editPassword.getText().toString();
				if (phone.isEmpty()) {
					editPhone.requestFocus();
					showToast(R.string.phone_number_cant_be_empty);
				} else if (phone.length() != 11) {
					editPhone.requestFocus();
					showToast(R.string.error_phone_number_format);
				} else if (TextUtils.isEmpty(verifyCode)) {
					editVerifyCode.requestFocus();
					showToast(R.string.please_input_verify_code_first);
				} else if (password.length() < 6) {
					editPassword.requestFocus();
					showToast(R.string.password_length_at_least_six);
				} else {
					showProgress(null);
					// Registration is not called here; it follows from the
					// UserAction_checkVeriCode success in onSuccess.
					mUserAction.checkVeriCode(phone, verifyCode, Operation.UserAction_checkVeriCode);
				}
				break;
		}
	}

	@Override
	public void onSuccess(Operation operation, int statusCode) {
		switch (operation) {
			case UserAction_obtainVericode:
				dismissProgress();

				time = OBTAIN_VERIFY_CODE_TIME;
				// The button is disabled until the countdown reaches zero, which prevents repeat
				// requests.
				btnObtainVerifyCode.setEnabled(false);
				btnObtainVerifyCode.setTextColor(ContextCompat.getColor(this, R.color.text_color_light_gray));
				btnObtainVerifyCode.setText(String.format(getString(R.string.acquire_again_int_second), time));
				mHandler.postDelayed(runnableUpdateTime, 1000);
				break;
			case UserAction_checkVeriCode:
				// The fields are read again here when the code check succeeds, trimmed as they were checked.
				mUserAction.register(editPhone.getText().toString().trim(), editPassword.getText().toString(), editVerifyCode.getText().toString().trim(), Operation.UserAction_register);
				break;
			case UserAction_register:
				// This dismisses the progress dialog opened before the code check.
				dismissProgress();
				showToast(R.string.register_success);
				finish();
				break;
		}
	}

	@Override
	public void onFailure(Operation operation, int statusCode, String reason) {
		switch (operation) {
			case UserAction_obtainVericode:
			case UserAction_checkVeriCode:
			case UserAction_register:
				// Each step's failure closes the progress dialog. A failed code request starts no
				// countdown, so the button stays enabled.
				dismissProgress();
				showToast(reason);
				break;
		}
	}
}
