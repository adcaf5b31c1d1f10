/*
 * File uploads for the user's portrait and ID and for a car's documents. Unlike the other actions
 * it doesn't extend BaseAction: its listeners must be FileUploadListener, which can also receive
 * progress.
 */
package com.bravario.aircarowner.model.action;

public interface UploadAction {

	public void uploadDrivingLicense(String carNo, String filepath, Operation operation);

	public void uploadTrafficInsurance(String carNo, String filepath, Operation operation);

	public void uploadUserId(String path, Operation operation);

	public void uploadUserPortrait(String path, Operation operation);

	public String getUrl();

	public void attach(FileUploadListener fileUploadListener);

	public void detach(FileUploadListener fileUploadListener);
}
