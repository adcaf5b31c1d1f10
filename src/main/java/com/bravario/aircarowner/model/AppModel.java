/*
 * Central holder of the model layer: it creates one HTTP connection, one Handler and one thread
 * pool and passes those same objects, plus itself, to every action implementation. Passing itself
 * lets one action reach another, as CarActionImpl reads login state through getUserAction(). User,
 * config and location actions are built in the constructor; upload and car actions are built on
 * the first call to their getter.
 */
package com.bravario.aircarowner.model;

import android.content.Context;
import android.os.Handler;

import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.ConfigAction;
import com.bravario.aircarowner.model.action.LocationAction;
import com.bravario.aircarowner.model.action.UploadAction;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.model.action.impl.CarActionImpl;
import com.bravario.aircarowner.model.action.impl.ConfigActionImpl;
import com.bravario.aircarowner.model.action.impl.LocationActionImpl;
import com.bravario.aircarowner.model.action.impl.UploadActionImpl;
import com.bravario.aircarowner.model.action.impl.UserActionImpl;
import com.bravario.aircarowner.model.conn.HttpConnection;
import com.bravario.aircarowner.model.conn.impl.AsyncHttpConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppModel {
	private UserAction mUserAction;
	private ConfigAction mConfigAction;
	private UploadAction mUploadAction;
	private CarAction mCarAction;
	private LocationAction mLocationAction;
	private Context mContext;
	private HttpConnection mHttpConnection;
	private Handler mHandler;
	private ExecutorService mExecutor;
	
	public AppModel(Context context) {
		mContext = context;
		// new Handler() binds to the Looper of the constructing thread, so the constructor must
		// run on a thread that has one, usually the main thread, or it throws.
		mHandler = new Handler();
		mHttpConnection = AsyncHttpConnection.getInstance();
		// A cached pool starts threads on demand and reuses idle ones, with no fixed upper bound.
		mExecutor = Executors.newCachedThreadPool();
		mUserAction = new UserActionImpl(mContext, this, mHttpConnection, mHandler, mExecutor);
		mConfigAction = new ConfigActionImpl(mContext, this, mHttpConnection, mHandler, mExecutor);
		mLocationAction = new LocationActionImpl(mContext, this, mHttpConnection, mHandler, mExecutor);
	}
	
	/**
	 * Each getter builds its action only while the field is null and then keeps returning that
	 * same instance, so listeners attached to it stay attached for every later caller.
	 */
	public UserAction getUserAction() {
		if (mUserAction == null) {
			mUserAction = new UserActionImpl(mContext, this, mHttpConnection, mHandler, mExecutor);
		}
		return mUserAction;
	}
	
	public ConfigAction getConfigAction() {
		if (mConfigAction == null) {
			mConfigAction = new ConfigActionImpl(mContext, this, mHttpConnection, mHandler, mExecutor);
		}
		return mConfigAction;
	}
	
	public UploadAction getUploadAction() {
		if (mUploadAction == null) {
			mUploadAction = new UploadActionImpl(mContext, this, mHttpConnection, mHandler, mExecutor);
		}
		return mUploadAction;
	}
	
	public CarAction getCarAction() {
		if (mCarAction == null) {
			mCarAction = new CarActionImpl(mContext, this, mHttpConnection, mHandler, mExecutor);
		}
		return mCarAction;
	}
	
	public LocationAction getLocationAction() {
		if (mLocationAction == null) {
			mLocationAction = new LocationActionImpl(mContext, this, mHttpConnection, mHandler, mExecutor);
		}
		return mLocationAction;
	}
}
