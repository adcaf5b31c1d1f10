/*
 * App version details plus car brand and model data; the Operation methods report their outcome to
 * attached listeners.
 */
package com.bravario.aircarowner.model.action;

import com.bravario.aircarowner.bean.CarBrandModel;

public interface ConfigAction extends BaseAction {

	public int getVersionCode();

	public String getVersionName();

	public CarBrandModel getCarBrandModel();

	public void updateCarBrandModel(Operation operation);

	public void sendFeedback(String content, Operation operation);
}
