/*
 * Resets a forgotten password. The user first requests a verification code for an 11-character
 * phone number, then submits the phone, the code and a new password. Submitting first calls
 * checkVeriCode, and only when that succeeds calls resetPassword with the current field values,
 * keeping one progress dialog up across both calls. After a code is sent, a Handler counts the
 * request button down once a second before re-enabling it, and onDestroy removes that callback.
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

/**
 * 忘记
 * 密码
 */
public class ActivityForgetPassword extends BaseActivity implements View.OnClickListener, ActionListener {

    private UserAction mUserAction;

    private EditText editPhone;
    private EditText editVerifyCode;
    private Button btnObtainVerifyCode;
    private EditText editPassword;

    /**
     * Number of seconds the request button stays disabled after a code is sent.
     */
    public static final int OBTAIN_VERIFY_CODE_TIME = 60;

    private Handler mHandler;
    /**
     * Seconds left in the countdown; set in onSuccess and decremented only by runnableUpdateTime.
     */
    private int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        mUserAction = mAppModel.getUserAction();
        mUserAction.attach(this);

        // Created on the main thread, so posted runnables run there and may update views.
        mHandler = new Handler();

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mUserAction.detach(this);
        // Keeps a pending countdown tick from touching the views of a destroyed activity.
        mHandler.removeCallbacks(runnableUpdateTime);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.find_password);

        editPhone = findViewById(R.id.edit_phone);
        editVerifyCode = findViewById(R.id.edit_verify_code);
        btnObtainVerifyCode = findViewById(R.id.btn_obtain_verify_code);
        btnObtainVerifyCode.setOnClickListener(this);

        editPassword = findViewById(R.id.edit_password);

        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back: // 返回
                finish();
                break;
            case R.id.btn_submit:   // 提交
                String phone = editPhone.getText().toString();
                phone = phone.trim();
                String verifyCode = editVerifyCode.getText().toString();
                verifyCode = verifyCode.trim();
                // Not trimmed, unlike the phone and the code, so spaces count toward the
                // six-character minimum and are sent as part of the password.
                String password = editPassword.getText().toString();

                if (phone.isEmpty()) {
                    editPhone.requestFocus();
                    showToast(R.string.phone_number_cant_be_empty);
                    return;
                }

                // Only the length is checked: the trimmed value must be exactly 11 characters.
                if (phone.length() != 11) {
                    editPhone.requestFocus();
                    showToast(R.string.error_phone_number_format);
                    return;
                }

                if (TextUtils.isEmpty(verifyCode)) {
                    editVerifyCode.requestFocus();
                    showToast(R.string.please_input_verify_code_first);
                    return;
                }

                if (password.length() < 6) {
                    editPassword.requestFocus();
                    showToast(R.string.password_length_at_least_six);
                    return;
                }

                showProgress(null);
                // Only the code check is sent here; the reset itself starts from onSuccess once
                // the code is accepted.
                mUserAction.checkVeriCode(phone, verifyCode, Operation.UserAction_checkVeriCode);
                break;
            case R.id.btn_obtain_verify_code:   // 获取验证码
                String phoneNumber = editPhone.getText().toString();
                phoneNumber = phoneNumber.trim();

                if (phoneNumber.isEmpty()) {
                    editPhone.requestFocus();
                    showToast(R.string.phone_number_cant_be_empty);
                    return;
                }

                if (phoneNumber.length() != 11) {
                    editPhone.requestFocus();
                    showToast(R.string.error_phone_number_format);
                    return;
                }

                showProgress(null);
                // The button is disabled in onSuccess, not here, so a failed request leaves it
                // usable for another try.
                mUserAction.obtainVericode(phoneNumber, Operation.UserAction_obtainVericode);
                break;
        }
    }

    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case UserAction_obtainVericode: // 获取验证码
                dismissProgress();

                // Example: time starts at 60, and the button shows the 60-second text at once; the
                // first tick one second later shows 59.
                time = OBTAIN_VERIFY_CODE_TIME;
                btnObtainVerifyCode.setEnabled(false);
                btnObtainVerifyCode.setTextColor(ContextCompat.getColor(this, R.color.text_color_light_gray));

                btnObtainVerifyCode.setText(String.format(getString(R.string.acquire_again_int_second), time));
                mHandler.postDelayed(runnableUpdateTime, 1000);
                break;
            case UserAction_checkVeriCode:  // 验证码验证
                // The fields are read again here, so edits made while the check ran go into the
                // reset. The progress dialog stays up until the reset result arrives.
                mUserAction.resetPassword(editPhone.getText().toString().trim(), editPassword.getText().toString(), editVerifyCode.getText().toString().trim(), Operation.UserAction_resetPassword);
                break;
            case UserAction_resetPassword:  // 重置密码
                dismissProgress();
                showToast(R.string.password_reset_success);
                finish();
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {
        switch (operation) {
            // A failure at any of the three steps ends the progress dialog and shows the server
            // reason; after a failed code check, resetPassword is never called.
            case UserAction_obtainVericode: // 获取验证码
            case UserAction_checkVeriCode:  // 验证码验证
            case UserAction_resetPassword:  // 重置密码
                dismissProgress();
                showToast(reason);
                break;
        }
    }

    private Runnable runnableUpdateTime = new Runnable() {

        @Override
        public void run() {
            // Pre-decrement: starting from 60, the ticks show 59 down to 1, and the tick that
            // brings time to 0 re-enables the button about 60 seconds after the code was sent,
            // posting nothing further.
            if (--time > 0) {
                btnObtainVerifyCode.setText(String.format(getString(R.string.acquire_again_int_second), time));
                mHandler.postDelayed(this, 1000);
            } else {
                btnObtainVerifyCode.setEnabled(true);
                // Restores the white text after the light gray used while the button was disabled.
                btnObtainVerifyCode.setTextColor(getResources().getColor(R.color.white));
                btnObtainVerifyCode.setText(R.string.acquire_again);
            }
        }
    };
}
