/*
 * Base class for fragments. Once attached, a fragment gets the application's shared model, a
 * reusable progress dialog and a single toast that is reused for every message.
 */
package com.bravario.aircarowner.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bravario.aircarowner.AircarownerApplication;
import com.bravario.aircarowner.model.AppModel;

/**
 * BaseFragment provides model for fragments
 */
public class BaseFragment extends Fragment {
    protected AppModel mAppModel;

    // Dialogs
    private ProgressDialog mProgressDialog;

    private Toast mToast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The model is set only from onAttach, so mAppModel is null until the fragment is
        // attached. The cast requires the application object to be an AircarownerApplication.
        mAppModel = ((AircarownerApplication) context.getApplicationContext()).getModel();
    }

    protected void showProgress(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so only dismissProgress closes it; later calls just change the
            // message on the same dialog.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void dismissProgress() {
        // Safe to call when nothing was ever shown, because it checks both for null and for the
        // dialog showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(CharSequence msg) {
        // A null message is ignored. One toast is kept and only its text is replaced, so a new
        // message takes over the one on screen instead of queueing behind it.
        if (msg != null) {
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }
            mToast.show();
        }
    }

    public void showToast(int msgId) {
        // Resolves the string resource and then follows the same path as the text version.
        showToast(getString(msgId));
    }
}
