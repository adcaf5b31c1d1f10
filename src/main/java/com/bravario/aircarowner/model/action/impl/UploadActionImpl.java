/*
 * Uploads user and car images in two stages: a compression task on the executor writes a shrunken
 * JPEG to external storage, then the upload is posted back to the handler as a multipart request
 * that carries the image category fields and the user's token. The temporary file is deleted after
 * either outcome, and the "img_url" from the reply decides success, with getUrl exposing the last
 * value. Progress, success and failure all fan out to the attached FileUploadListeners. Uploads
 * are refused with a failure notice unless the user is logged in.
 */
package com.bravario.aircarowner.model.action.impl;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.ResultBean;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.FileUploadListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UploadAction;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.model.conn.HttpConnection;
import com.bravario.aircarowner.model.conn.UploadListener;
import com.bravario.aircarowner.model.conn.URL;
import com.bravario.aircarowner.util.GsonUtil;
import com.bravario.aircarowner.util.ImageUtil;
import com.bravario.aircarowner.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActionImpl implements UploadAction{
    private static final String TAG = "UploadActionImpl";

    /**
     * The portrait's "for" and "which" values are the same string.
     */
    public static final String IMAGE_FOR_USER_PORTRAIT = "USER_PORTRAIT";
    public static final String IMAGE_WHICH_USER_PORTRAIT = "USER_PORTRAIT";

    public static final String IMAGE_FOR_AUTH_RENTER = "AUTH_RENTER";
    public static final String IMAGE_WHICH_DRIVER_LICENSE = "DRIVER_LICENSE";
    public static final String IMAGE_WHICH_USER_ID = "USER_ID";

    public static final String IMAGE_FOR_MY_CAR = "MY_CAR";
    public static final String IMAGE_WHICH_DRIVING_LICENSE = "DRIVING_LICENSE";
    public static final String IMAGE_WHICH_INSURANCE = "INSURANCE";
    /**
     * Used as a prefix; a numeric index is appended to tell several car photos apart.
     */
    public static final String IMAGE_WHICH_MY_CAR_ = "MY_CAR_";//begin with index

    public static final String IMAGE_FOR_CAR_EVIDENCE = "CAR_EVIDENCE";
    public static final String IMAGE_WHICH_GET_CAR_CHECK_PHOTO_ = "get_photo_";//begin with index

    /**
     * Handed to ImageUtil.compressAndGenImage as its size argument for every compressed image.
     */
    public static final int MAXSIZE = 1024;

    //status code
    private static final int STATUS_CODE_ERROR_PARAMS = -3333;
    /**
     * Negative codes set apart from server status codes; noticeFailure maps each to a localized
     * message when no reason is given.
     */
    private static final int STATUS_CODE_ERROR_NETWORK = -3332;
    private static final int STATUS_CODE_REQUEST_FAIL = -3331;

    protected Handler mHandler;
    protected ExecutorService mExecutor;
    private AppModel mAppModel;
    private Context mContext;
    private HttpConnection mHttpConnection;
    private List<FileUploadListener> mListeners;

    /**
     * Holds the URL from the most recent upload reply; it is reset to an empty string each time a
     * reply is handled.
     */
    private String mImgUrl;

    public UploadActionImpl(Context context, AppModel appModel, HttpConnection connection, Handler handler, ExecutorService executor) {
        mContext = context;
        mAppModel = appModel;
        mHttpConnection = connection;
        mListeners = new ArrayList<FileUploadListener>();
        mHandler = handler;
        mExecutor = executor;
    }

    @Override
    public void attach(FileUploadListener actionListener) {
        // Null is ignored, but nothing stops adding the same listener twice, in which case it is
        // notified twice.
        if (actionListener != null) {
            mListeners.add(actionListener);
        }
    }

    @Override
    public void detach(FileUploadListener actionListener) {
        if (actionListener != null && mListeners.contains(actionListener)) {
            mListeners.remove(actionListener);
        }
    }

    @Override
    public void uploadUserPortrait(String filepath, Operation operation) {
        // Each upload uses the user's phone as the image_for_key, so a user must be set before any
        // of these calls.
        compressImage(IMAGE_FOR_USER_PORTRAIT, mAppModel.getUserAction().getUser().getPhone(), IMAGE_WHICH_USER_PORTRAIT, filepath, operation);
    }

    @Override
    public void uploadUserId(String filepath, Operation operation) {
        compressImage(IMAGE_FOR_AUTH_RENTER, mAppModel.getUserAction().getUser().getPhone(), IMAGE_WHICH_USER_ID, filepath, operation);
    }

    @Override
    public void uploadDrivingLicense(String carNo, String filepath, Operation operation) {
        compressImage(IMAGE_FOR_MY_CAR, mAppModel.getUserAction().getUser().getPhone(), IMAGE_WHICH_DRIVING_LICENSE, filepath, operation);
    }

    @Override
    public void uploadTrafficInsurance(String carNo, String filepath, Operation operation) {
        compressImage(IMAGE_FOR_MY_CAR, mAppModel.getUserAction().getUser().getPhone(), IMAGE_WHICH_INSURANCE, filepath, operation);
    }

    private void compressImage(String image_for, String image_for_key, String image_for_which, String filepath, Operation operation) {
        final UserAction userAction = mAppModel.getUserAction();

        // The login check runs on the caller's thread; when it fails, listeners hear of it at once
        // with status 0 and no work is queued.
        if (userAction.isLogin()) {
            mExecutor.submit(new RunnableImageCompress(image_for, image_for_key, image_for_which, filepath, operation));
        } else {
            noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
        }
    }

    /**
     * Carries one upload's parameters from the caller to the executor and then, through the
     * handler, on to imageUpload.
     */
    class RunnableImageCompress implements Runnable {

        private String image_for;
        private String image_for_key;
        private String image_for_which;
        private String filepath;
        private Operation operation;
        private String compressedPath;

        public RunnableImageCompress(String image_for, String image_for_key, String image_for_which, String filepath, Operation operation) {
            this.image_for = image_for;
            this.image_for_key = image_for_key;
            this.image_for_which = image_for_which;
            this.filepath = filepath;
            this.operation = operation;

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The nano time keeps two uploads started in the same second apart.
            String series = sdf.format(date) + "_" + System.nanoTime();
            // Each task gets its own file in the external storage root, named from the current
            // time to the second plus the nano time.
            compressedPath = Environment.getExternalStorageDirectory() + "/" + series + ".JPG";
        }

        @Override
        public void run() {
            try {
                // Compression runs off the handler thread; an IOException here ends the upload
                // with a generic failure message and no request is made.
                ImageUtil.compressAndGenImage(filepath, compressedPath, MAXSIZE, false);
                // The upload and every listener call go back through the handler, so listeners are
                // not called from the executor thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageUpload(image_for, image_for_key, image_for_which, compressedPath, operation);
                    }
                });
            } catch (IOException e) {
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        noticeFailure(operation, 0, mContext.getString(R.string.upload_fail));
                    }
                });
            }
        }
    }

    private void imageUpload(String image_for, String image_for_key, String image_for_which, final String filepath, final Operation operation) {
        UserAction userAction = mAppModel.getUserAction();

        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put("image_for", image_for);
        formParams.put("image_which", image_for_which);
        formParams.put("image_for_key", image_for_key);
        // The token goes into the form so the server can link the image to the logged-in user.
        formParams.put("token", userAction.getUser().getToken());

        // keep the token out of the log
        HashMap<String, String> logParams = new HashMap<String, String>(formParams);
        logParams.remove("token");
        LogUtil.d(TAG, "imageUpload params: " + logParams.toString() + " filePath: " + filepath);
        mHttpConnection.uploadImage(URL.UPLOAD_IMAGE, formParams, "image_file", filepath, new UploadListener() {
            @Override
            public void onSuccess(final int statusCode, String response) {
                LogUtil.d(TAG, "imageUpload response:" + response);
                // delete compressed file
                File file = new File(filepath);
                // The compressed copy is only a temporary file, so it is removed whether or not
                // the reply is usable.
                if (file.exists()) {
                    file.delete();
                }

                // Cleared first so that a reply which fails to parse, or lacks "img_url"
                // (optString then returns an empty string), falls through to the failure branch.
                mImgUrl = "";
                try {
                    JSONObject json = new JSONObject(response);
                    mImgUrl = json.optString("img_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!mImgUrl.isEmpty()) {
                    noticeSuccess(operation, statusCode);
                } else {
                    Type type = new TypeToken<ResultBean >() {
                    }.getType();

                    ResultBean resultBean = GsonUtil.fromJson(response, type);
                    // When the reply is not a ResultBean either, the generic upload failure
                    // message is used.
                    noticeFailure(operation, statusCode, resultBean==null?mContext.getString(R.string.upload_fail):resultBean.getReason());
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Multiplying before dividing keeps precision in whole percent, so 512 bytes
                // written of 2048 gives 25.
                int progress = (int)(bytesWritten*100/totalSize);
                noticeProgress(progress, operation);
            }

            @Override
            public void onFailure(final int statusCode, String response) {
                LogUtil.d(TAG, "imageUpload response:" + response);
                // delete compressed file
                File file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }
                // The server's response text is not passed on; failures here always carry the
                // generic upload message.
                noticeFailure(operation, statusCode, mContext.getString(R.string.upload_fail));
            }
        });
    }

    /**
     * Holds the URL of the last successful upload; after a failed reply it is an empty string, and
     * before any reply it is null.
     */
    @Override public String getUrl() {
        return mImgUrl;
    }

    private void noticeSuccess(Operation operation, int statusCode) {
        for (FileUploadListener fileUploadListener : mListeners) {
            if (fileUploadListener != null) {
                fileUploadListener.onSuccess(operation, statusCode);
            }
        }
    }

    private void noticeProgress(int progress, Operation operation) {
        for (FileUploadListener fileUploadListener : mListeners) {
            if (fileUploadListener != null) {
                fileUploadListener.onProgress(progress, operation);
            }
        }
    }

    private void noticeFailure(Operation operation, int statusCode, String reason) {
        // Only an empty or null reason is replaced; a reason from the server is passed through
        // unchanged.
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
                default :
                    reason = mContext.getString(R.string.request_fail);
                    break;
            }
        }
        
        // Each listener is called in the order it was attached, under the same operation, code and
        // reason.
        for (FileUploadListener fileUploadListener : mListeners) {
            if (fileUploadListener != null) {
                fileUploadListener.onFailure(operation, statusCode, reason);
            }
        }
    }

}
