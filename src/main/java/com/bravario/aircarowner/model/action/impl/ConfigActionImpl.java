/*
 * Reads the app's version from the package manager when constructed, then loads a car brand model
 * on the executor, preferring the copy saved in shared preferences over the one bundled in assets.
 * Once that load finishes, it posts to the handler and asks the server for a newer model, sending
 * the version it already has. Feedback and model updates are plain HTTP posts whose results go out
 * through the inherited noticeSuccess and noticeFailure. mCarBrandModel is written both by the
 * executor task and by the update callback, and getCarBrandModel reads it.
 */
package com.bravario.aircarowner.model.action.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.bravario.aircarowner.bean.CarBrandModel;
import com.bravario.aircarowner.bean.ResultBean;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.ConfigAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.conn.ConnListener;
import com.bravario.aircarowner.model.conn.HttpConnection;
import com.bravario.aircarowner.model.conn.URL;
import com.bravario.aircarowner.util.AssetsUtil;
import com.bravario.aircarowner.util.GsonUtil;
import com.bravario.aircarowner.util.LogUtil;
import com.bravario.aircarowner.util.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class ConfigActionImpl extends BaseActionImpl implements ConfigAction{

    private static final String TAG = "ConfigActionImpl";

    private int versionCode;
    private String versionName;
    /**
     * Stays null until the background load in the constructor has run; it is replaced only when
     * the server sends a model with a higher server version.
     */
    private CarBrandModel mCarBrandModel;

    public ConfigActionImpl(Context context, AppModel appModel, HttpConnection connection,
            Handler handler, ExecutorService executor) {
        super(context, appModel, connection, handler, executor);

        try {
            // get Application version
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // If the package lookup throws, these fallback values are used so callers always get a
            // non-null name and a code of at least 1.
            versionName = "unknown";
            versionCode = 1;
        }

        //get car brand model
        mExecutor.submit(new Runnable() {

            @Override public void run() {
                // The saved copy wins; the bundled asset is read only when nothing has been saved
                // yet.
                mCarBrandModel = SharedPreferencesUtil.getCarBrandModel(mContext);
                if (mCarBrandModel==null) {
                    mCarBrandModel = AssetsUtil.getCarBrandModel(mContext);
                }
                // Posting to the handler means the update request starts on the handler's thread,
                // and only after mCarBrandModel has been loaded, so the version it sends reflects
                // the local copy.
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        updateCarBrandModel(Operation.ConfigAction_updateCarBrandModel);
                    }
                });
            }
        });
    }

    @Override
    public void sendFeedback(String msg, final Operation operation) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The feedback is tagged with the current user's phone, so a user object must already be
        // set on the user action.
        params.put("phone", mAppModel.getUserAction().getUser().getPhone());
        params.put("feedback", msg);

        LogUtil.d(TAG, "sendFeedback params:" + params.toString());
        mHttpConnection.post(URL.SEND_FEEDBACK, params, new ConnListener() {
            @Override
            public void onSuccess(final int statusCode, String response) {
                LogUtil.d(TAG, "sendFeedback response:" + response);
                Type type = new TypeToken<ResultBean>() {
                }.getType();

                ResultBean resultBean = GsonUtil.fromJson(response, type);
                // A null result means the response did not parse as a ResultBean; that is reported
                // as a failure with no reason.
                if (resultBean != null) {
                    if (resultBean.isPass()) {
                        noticeSuccess(operation, statusCode);
                    } else {
                        noticeFailure(operation, statusCode, resultBean.getReason());
                    }
                } else {
                    noticeFailure(operation, statusCode, null);
                }
            }

            @Override
            public void onFailure(final int statusCode, String response) {
                LogUtil.d(TAG, "sendFeedback response:" + response);
                // Transport failures are always reported with the network error code, whatever
                // status code the connection gave.
                noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
            }
        });
    }

    @Override
    public void updateCarBrandModel(final Operation operation) {
        HashMap<String, String> params = new HashMap<String, String>();

        // A missing model sends version 0, so any server model with a version above 0 replaces it;
        // a cached model at version 5 sends "5".
        final int version = mCarBrandModel==null? 0:mCarBrandModel.getServer_version();
        params.put("client_version", String.valueOf(version));

        LogUtil.d(TAG, "updateCarBrandModel params:" + params.toString());
        mHttpConnection.post(URL.UPDATE_CAR_BRAND_MODEL, params, new ConnListener() {
            @Override
            public void onSuccess(final int statusCode, String response) {
                LogUtil.d(TAG, "updateCarBrandModel response:" + response);
                Type type = new TypeToken<CarBrandModel >() {
                }.getType();

                CarBrandModel carBrandModel = GsonUtil.fromJson(response, type);
                if (carBrandModel != null) {
                    // With a sent version of 5, a reply at version 7 is saved as the raw JSON
                    // string and adopted, while a reply at version 5 is ignored and the local
                    // model is kept.
                    if (carBrandModel.getServer_version()>version) {
                        SharedPreferencesUtil.setCarBrandModel(mContext, response);
                        mCarBrandModel = carBrandModel;
                    }
                    // This counts as success even when the model was not replaced, and the status
                    // passed on is 1 rather than the HTTP code.
                    noticeSuccess(operation, 1);
                } else {
                    noticeFailure(operation, statusCode, null);
                }
            }

            @Override
            public void onFailure(final int statusCode, String response) {
                LogUtil.d(TAG, "updateCarBrandModel response:" + response);
                noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
            }
        });
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override public CarBrandModel getCarBrandModel() {
        // Before the background load completes, callers get a fresh empty model instead of null.
        return mCarBrandModel != null?mCarBrandModel:new CarBrandModel();
    }
}
