/*
 * Adds upload progress reporting to the plain success and failure callbacks.
 */
package com.bravario.aircarowner.model.conn;

public interface UploadListener extends ConnListener {
    public void onProgress(long bytesWritten, long totalSize);
}
