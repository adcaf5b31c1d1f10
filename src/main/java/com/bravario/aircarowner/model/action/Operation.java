/*
 * Tags that callers pass into action methods and get back in listener callbacks, so one listener
 * attached to several actions can tell which request finished. Values with a suffix such as
 * _for_control or _for_navigate let different callers of the same method tell their results apart,
 * because the implementations echo back whatever tag they were given.
 */
package com.bravario.aircarowner.model.action;

public enum Operation {
	/**
	 * UserAction
	 */
	UserAction_login, UserAction_userRefresh, UserAction_logout, UserAction_obtainVericode, UserAction_checkVeriCode, UserAction_register, UserAction_resetPassword, UserAction_modifyGender,
	UserAction_modifyBirthday, UserAction_modifyPassword, UserAction_submitCar, UserAction_listMycar,
	UserAction_listMycar_for_control, UserAction_listMycar_for_set_rent,
	
	/**
	 * UploadAction
	 */
	UploadAction_uploadUserPortrait, UploadAction_uploadUserId, UploadAction_uploadDrivingLicense, UploadAction_uploadTrafficInsurance,
	
	/**
	 *ConfigAction 
	 * */
	ConfigAction_sendFeedback, ConfigAction_updateCarBrandModel,
	
	/**
	 * CarAction
	 */
	CarAction_findCar, CarAction_unlockCar, CarAction_lockCar, CarAction_launchCar,
	CarAction_flameoutCar, CarAction_setRentStatus, 
	CarAction_queryVerifyStatus, CarAction_submitVerify,
	CarAction_setRentInfo,
	
	/**
	 * LocationAction
	 */
	LocationAction_startLocation, LocationAction_location_for_navigate
	
}
