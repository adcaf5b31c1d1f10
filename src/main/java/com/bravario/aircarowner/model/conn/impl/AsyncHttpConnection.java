/*
 * Implements the connection interface on loopj's AsyncHttpClient. One shared client sits behind a
 * single instance that is created eagerly. Each call wraps the string map in RequestParams and
 * sends it. It then relays the library's text-response callbacks to the caller's listener, passing
 * on only the status code and body and dropping the headers and throwable.
 */
package com.bravario.aircarowner.model.conn.impl;

import com.bravario.aircarowner.model.conn.ConnListener;
import com.bravario.aircarowner.model.conn.HttpConnection;
import com.bravario.aircarowner.model.conn.UploadListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;

/**
 * Asynchronous http connection. The implementation is based on loopj
 * android-async-http.
 */
public class AsyncHttpConnection implements HttpConnection {
    /**
     * Created when the class loads and the constructor is private, so getInstance never returns
     * null and every caller shares this one client.
     */
    private static AsyncHttpConnection conn = new AsyncHttpConnection();
    private AsyncHttpClient client;

    private AsyncHttpConnection() {
        client = new AsyncHttpClient();
    }

    public static AsyncHttpConnection getInstance() {
        return conn;
    }

    public void post(final String url, Map<String, String> params, final ConnListener listener) {
        // The caller's map becomes the request parameters; for a POST they are sent in the body,
        // for a GET in the query string.
        RequestParams param = new RequestParams(params);
        client.post(url, param, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onFailure(statusCode, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listener.onSuccess(statusCode, responseString);
            }
        });
    }

    public void get(String url, Map<String, String> params, final ConnListener listener) {
        RequestParams param = new RequestParams(params);
        client.get(url, param, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onFailure(statusCode, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listener.onSuccess(statusCode, responseString);
            }
        });
    }

    @Override
    public void uploadImage(String url, Map<String, String> params, String fileKey, String filePath,
            final UploadListener listener) {
        RequestParams param = new RequestParams(params);
        // The file is attached only if it exists on disk. Otherwise the request still goes out,
        // carrying just the text parameters.
        File file = new File(filePath);
        if (file != null && file.exists()) {
            try {
                // The file is added under the caller's fileKey with this content-type string,
                // passed as given.
                param.put(fileKey, file, "image/jpg; image/jpeg; image/png; /image/gif");
            } catch (Exception e) {
                // A failure to attach the file is only logged, and the post below is still sent
                // without it.
                e.printStackTrace();
            }
        }
        // The result is reported through the same success and failure callbacks as a plain post,
        // plus progress.
        client.post(url, param, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onFailure(statusCode, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listener.onSuccess(statusCode, responseString);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Lets the library run its own progress handling first, then forwards the byte
                // counts to the listener.
                super.onProgress(bytesWritten, totalSize);
                listener.onProgress(bytesWritten, totalSize);
            }

        });
    }
}
