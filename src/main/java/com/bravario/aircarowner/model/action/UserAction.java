/*
 * Account and session operations plus the owner's car list. isLogin, getUser, isMyCarLoaded and
 * getCarList answer at once, while the Operation methods report their outcome through attached
 * listeners. CarActionImpl reads the phone and token from getUser only after isLogin returns true.
 */
package com.bravario.aircarowner.model.action;

import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.bean.User;

import java.util.List;

public interface UserAction extends BaseAction {

	public boolean isLogin();

	public User getUser();

	public void login(String phone, String password, Operation operation);

	public void logout(Operation operation);

	public void obtainVericode(String phone, Operation operation);

	public void checkVeriCode(String phone, String vericode, Operation operation);

	public void register(String phone, String password, String code, Operation operation);

	public void resetPassword(String phone, String password, String code, Operation operation);

	public void modifyGender(String gender, Operation operation);

	public void modifyBirthday(String birthday, Operation operation);

	public void modifyPassword(String oldPwd, String newPwd, Operation operation);
	
	public void submitCar(String plateNo, String brand, String model,
			String registerTime, int carriable, int gearbox, String carriageNo, String activateNo,  Operation operation);
	
	public boolean isMyCarLoaded();
	
	public void listMycar(Operation operation);
	
	public void listMycarMore(Operation operation);
	
	public List<Car> getCarList();
}
