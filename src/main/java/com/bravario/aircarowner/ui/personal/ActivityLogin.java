/*
 * Logs the user in with a phone number and password through the shared UserAction, and links to
 * the forgot-password and register screens. On start it pre-fills the phone number and portrait
 * saved from the last login, but only if a phone number was saved. Results arrive through the
 * ActionListener callbacks while the activity is attached, from onCreate until onDestroy.
 * Validation failures focus the offending field and show a toast without contacting the server.
 */
package com.bravario.aircarowner.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.util.ImageLoaderUtil;
import com.bravario.aircarowner.util.SharedPreferencesUtil;

/**
 * 登录
 * 页面
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener, ActionListener {

    private UserAction mUserAction;

    private ImageView imgPortrait;
    private EditText editPhone;
    private EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUserAction = mAppModel.getUserAction();
        mUserAction.attach(this);

        initView();

        // The portrait is loaded only when a saved phone number exists, so without one the
        // layout's own image stays.
        String phone = SharedPreferencesUtil.getPhoneLastLogin(this);
        if (!TextUtils.isEmpty(phone)) {
            editPhone.setText(phone);
            ImageLoaderUtil.getInstance().displayImage(SharedPreferencesUtil.getPortraitLastLogin(this), imgPortrait);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mUserAction.detach(this);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);

        imgPortrait = findViewById(R.id.img_portrait);
        editPhone = findViewById(R.id.edit_phone);
        editPassword = findViewById(R.id.edit_password);

        findViewById(R.id.btn_login).setOnClickListener(this);

        findViewById(R.id.txt_forget_password).setOnClickListener(this);
        findViewById(R.id.txt_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back: // 返回
                finish();
                break;
            case R.id.btn_login:    // 登录
                String phone = editPhone.getText().toString();
                phone = phone.trim();
                String password = editPassword.getText().toString();
                // Trimmed before the empty check, so an all-space password is rejected. Unlike the
                // password-change screens, leading and trailing spaces are never sent here.
                password = password.trim();

                if (phone.isEmpty()) {
                    editPhone.requestFocus(); // 获取焦点
                    showToast(R.string.phone_number_cant_be_empty);
                    return;
                }

                // The same rule as the other screens: the trimmed phone number must be exactly 11
                // characters, with no check on the characters themselves.
                if (phone.length() != 11) {
                    editPhone.requestFocus();
                    showToast(R.string.error_phone_number_format);
                    return;
                }

                if (password.isEmpty()) {
                    editPassword.requestFocus();
                    showToast(R.string.password_cant_be_empty);
                    return;
                }

                showProgress("");
                mUserAction.login(phone, password, Operation.UserAction_login);
                break;
            case R.id.txt_forget_password:  // 忘记密码
                // Started without finishing this screen, so it stays underneath and stays attached
                // to UserAction.
                startActivity(new Intent(this, ActivityForgetPassword.class));
                break;
            case R.id.txt_register: // 注册
                startActivity(new Intent(this, ActivityRegister.class));
                break;
        }
    }

    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case UserAction_login:  // 登录
                dismissProgress();
                showToast(R.string.login_success);

                finish();
                break;
            // A registration success reaching this listener closes the login screen too; no toast
            // or progress dialog is handled for it here.
            case UserAction_register:
                finish();
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {
        // Only login failures are handled; failures of any other operation are ignored by this
        // screen.
        switch (operation) {
            case UserAction_login:  // 登录
                dismissProgress();
                showToast(reason);
                break;
        }
    }
}
