/*
 * Remote car commands, rent settings and verification for one current car, set with setCar. Every
 * Operation method returns nothing and reports through attached listeners; CarActionImpl fails
 * each one at once when no user is logged in or no car is set.
 */
package com.bravario.aircarowner.model.action;

import com.bravario.aircarowner.bean.Car;

public interface CarAction extends BaseAction {

	public void findCar(Operation operation);

	public void unlockCar(Operation operation);

	public void lockCar(Operation operation);

	public void launchCar(Operation operation);

	public void flameoutCar(Operation operation);

	public void  queryVerifyStatus(Operation operation);
	
	public void  setRentStatus(boolean rentable, Operation operation);
	
	public void  submitVerify(Operation operation);
	
	public void  setRentInfo(String startTime, String endTime, boolean isNoLimit, 
			String address, double latitude, double longitude, String address2, 
			boolean rentable, Operation operation);
	
	public void setCar(Car car);
	
	public Car getCar();
	
	public void clearCache();
}
