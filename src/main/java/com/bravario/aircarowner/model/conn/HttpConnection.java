/*
 * Request contract for POST, GET and file upload; each method returns nothing and reports its
 * outcome only through the listener it is given.
 */
package com.bravario.aircarowner.model.conn;

import java.util.Map;

public interface HttpConnection {
    public void post(String url, Map<String, String> params, ConnListener listener);
    public void get(String url, Map<String, String> params, ConnListener listener);

    public void uploadImage(String url, Map<String, String> params, String fileKey, String filePath, UploadListener listener);
}
