/*
 * Shared base for the action implementations: it keeps the collaborators AppModel hands out plus a
 * list of listeners, and turns each result into a callback on every attached listener. Subclasses
 * call noticeSuccess or noticeFailure once a request ends; noticeFailure supplies a localized
 * reason when the caller passes none.
 */
package com.bravario.aircarowner.model.action.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.BaseAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.conn.HttpConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class BaseActionImpl implements BaseAction {

	/**
	 * Negative sentinel codes; noticeFailure maps each to its own message when no reason is given.
	 */
	protected final static int STATUS_CODE_ERROR_PARAMS = -3333;
	protected final static int STATUS_CODE_ERROR_NETWORK = -3332;
	protected final static int STATUS_CODE_REQUEST_FAIL = -3331;

	protected Context mContext;

	protected AppModel mAppModel;

	protected HttpConnection mHttpConnection;

	private List<ActionListener> mListeners;

	protected Handler mHandler;

	protected ExecutorService mExecutor;

	public BaseActionImpl(Context context, AppModel appModel, HttpConnection httpConnection,
			Handler handler, ExecutorService executor) {
		this.mContext = context;
		this.mAppModel = appModel;
		this.mHttpConnection = httpConnection;
		this.mListeners = new ArrayList<ActionListener>();
		this.mHandler = handler;
		this.mExecutor = executor;
	}

	@Override
	public void attach(ActionListener actionListener) {
		if (actionListener != null) {
			// Duplicates are kept, so a listener attached twice is called twice per result and
			// needs two detach calls to be removed.
			mListeners.add(actionListener);
		}
	}

	@Override
	public void detach(ActionListener actionListener) {
		if (actionListener != null) {
			if (mListeners.contains(actionListener)) {
				mListeners.remove(actionListener);
			}
		}
	}

	/**
	 * 回调通知接口方法
	 */
	protected void noticeSuccess(Operation operation, int statusCode) {
		// Listeners must not attach or detach inside a callback, since changing the ArrayList
		// during this for-each loop can throw ConcurrentModificationException.
		for (ActionListener listener : mListeners) {
			if (listener != null) {
				listener.onSuccess(operation, statusCode);
			}
		}
	}

	/**
	 * 回调通知接口方法
	 */
	protected void noticeFailure(Operation operation, int statusCode, String reason) {
		// A null or empty reason is replaced by text picked from the code: noticeFailure(op,
		// -3332, null) gives the network_error string, while noticeFailure(op, 200, "") falls to
		// the default request_fail string.
		if (TextUtils.isEmpty(reason)) {
			switch (statusCode) {
			case STATUS_CODE_ERROR_PARAMS:
				reason = mContext.getString(R.string.param_error);
				break;
			case STATUS_CODE_ERROR_NETWORK:
				reason = mContext.getString(R.string.network_error);
				break;
			case STATUS_CODE_REQUEST_FAIL:
				reason = mContext.getString(R.string.request_fail);
				break;
			default:
				reason = mContext.getString(R.string.request_fail);
				break;
			}
		}
		for (ActionListener listener : mListeners) {
			if (listener != null) {
				listener.onFailure(operation, statusCode, reason);
			}
		}
	}
}
