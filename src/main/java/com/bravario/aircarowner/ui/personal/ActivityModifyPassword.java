/*
 * Changes the current password. It checks the three fields locally, then sends the original and
 * new passwords through the shared UserAction. The server result comes back through onSuccess or
 * onFailure, and both dismiss the progress dialog. Success closes the screen; failure shows the
 * reason and keeps the input.
 */
package com.bravario.aircarowner.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseActivity;

/**
 * 修改
 * 密码
 */
public class ActivityModifyPassword extends BaseActivity implements View.OnClickListener, ActionListener {

    private UserAction mUserAction;

    private EditText editOriginalPassword;
    private EditText editNewPassword;
    private EditText editConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        mUserAction = mAppModel.getUserAction();
        // Attached for the activity's lifetime and detached in onDestroy, so results arriving
        // after the screen is gone are not delivered here.
        mUserAction.attach(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mUserAction.detach(this);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.modify_password);

        editOriginalPassword = findViewById(R.id.edit_original_password);
        editNewPassword = findViewById(R.id.edit_new_password);
        editConfirmPassword = findViewById(R.id.edit_new_password2);

        findViewById(R.id.btn_modify).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back: // 返回
                finish();
                break;
            case R.id.btn_modify:   // 修改
                String originalPassword = editOriginalPassword.getText().toString();
                final String newPassword = editNewPassword.getText().toString();
                // None of the three fields is trimmed, so spaces are part of the password and
                // count toward its length.
                String confirmPassword = editConfirmPassword.getText().toString();

                // The original password only has to be non-empty; whether it is correct is left to
                // the server.
                if (originalPassword.isEmpty()) {
                    editOriginalPassword.requestFocus();
                    showToast(R.string.please_input_original_password_first);
                    return;
                }

                // Example: "abc12" (5 characters) is rejected here, while "abc123" passes on to
                // the match check.
                if (newPassword.length() < 6) {
                    editNewPassword.requestFocus();
                    showToast(R.string.password_length_at_least_six);
                    return;
                }

                // Compared exactly and case-sensitively, and only after the length check, so a new
                // password that is too short is reported before any mismatch.
                if (!newPassword.equals(confirmPassword)) {
                    editConfirmPassword.requestFocus();
                    showToast(R.string.the_two_passwords_is_different);
                    return;
                }

                showProgress("");
                // The confirmation value is not sent; it only guards against typing mistakes.
                mUserAction.modifyPassword(originalPassword, newPassword, Operation.UserAction_modifyPassword);
                break;
        }
    }

    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case UserAction_modifyPassword: // 修改密码
                dismissProgress();
                showToast(R.string.modify_password_success);
                finish();
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {
        switch (operation) {
            case UserAction_modifyPassword: // 修改密码
                dismissProgress();
                showToast(reason);
                break;
        }
    }
}
