package com.bravario.aircarowner.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bravario.aircarowner.AircarownerApplication;
import com.bravario.aircarowner.model.AppModel;

/**
 * BaseActivity provides model for activities
 */
public class BaseActivity extends FragmentActivity {
    protected AppModel mAppModel;

    // Dialogs
    private ProgressDialog mProgressDialog;

    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the subclass's onCreate body (which runs after its call to
        // super) always finds the model. The application must be an AircarownerApplication.
        mAppModel = ((AircarownerApplication) getApplication()).getModel();
        super.onCreate(savedInstanceState);
    }

    protected void showProgress(String msg) {
        // Built once. It is not cancelable, so every show needs a matching dismissProgress.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(CharSequence msg) {
        if (msg != null) {
            // One Toast is reused, so rapid calls replace its text instead of queueing. A null
            // message is ignored.
            if (mToast == null) {
                mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }
            mToast.show();
        }
    }

    public void showToast(int msgId) {
        showToast(getString(msgId));
    }
}
