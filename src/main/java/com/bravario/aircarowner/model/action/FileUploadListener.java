/*
 * Adds upload progress reports to the usual success and failure callbacks.
 */
package com.bravario.aircarowner.model.action;

public interface FileUploadListener extends ActionListener {

	public void onProgress(int progress, Operation operation);
}
