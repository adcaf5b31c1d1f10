/*
 * Lets the user type feedback and send it through the shared ConfigAction, which reports the
 * result back through the ActionListener callbacks. The activity attaches itself in onCreate and
 * detaches in onDestroy, so it receives results only in between. The progress dialog shown on
 * submit is dismissed in either callback. Success closes the screen, while failure leaves the text
 * in place so the user can retry.
 */
package com.bravario.aircarowner.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.ConfigAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.ui.BaseActivity;

/**
 * 反馈
 * 页面
 */
public class ActivityFeedback extends BaseActivity implements View.OnClickListener, ActionListener {

    private EditText editAdvice;

    private ConfigAction mConfigAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mConfigAction = mAppModel.getConfigAction();
        // Attached before any click can start a request, so the result of sendFeedback has this
        // listener to reach.
        mConfigAction.attach(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConfigAction.detach(this);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.feedback);

        editAdvice = findViewById(R.id.edit_advice);

        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back: // 返回
                finish();
                break;
            case R.id.btn_submit:   // 提交
                String advice = editAdvice.getText().toString();
                // Trimmed, so input of only spaces counts as empty and is never sent, and the
                // trimmed text is what goes out.
                advice = advice.trim();

                if (advice.isEmpty()) {
                    editAdvice.requestFocus();
                    showToast(R.string.feedback_cant_be_empty);
                    return;
                }

                showProgress("");
                // The Operation tag is handed back in onSuccess or onFailure, where it selects the
                // matching case.
                mConfigAction.sendFeedback(advice, Operation.ConfigAction_sendFeedback);
                break;
        }
    }

    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case ConfigAction_sendFeedback: // 发送反馈
                dismissProgress();
                showToast(R.string.your_feedback_has_been_sent);

                finish();
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {
        switch (operation) {
            case ConfigAction_sendFeedback: // 发送反馈
                dismissProgress();
                // The reason string from the failure is shown as the toast text as it is.
                showToast(reason);
                break;
        }
    }
}
