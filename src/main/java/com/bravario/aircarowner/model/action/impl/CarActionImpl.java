/*
 * Sends car commands and rent and verification updates to the server for the car stored by setCar,
 * using the login state and token from the UserAction that AppModel supplies. Each public request
 * method first checks login and the stored car, failing at once with status 0 and a localized
 * message, then posts form parameters through HttpConnection. Its ConnListener parses the reply,
 * updates the captured Car on success and calls noticeSuccess or noticeFailure; transport failures
 * always become STATUS_CODE_ERROR_NETWORK with no reason, so listeners get the network_error text.
 */
package com.bravario.aircarowner.model.action.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.bean.ControlCommand;
import com.bravario.aircarowner.bean.ResultBean;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.model.conn.ConnListener;
import com.bravario.aircarowner.model.conn.HttpConnection;
import com.bravario.aircarowner.model.conn.URL;
import com.bravario.aircarowner.util.GsonUtil;
import com.bravario.aircarowner.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class CarActionImpl extends BaseActionImpl implements CarAction {
	private static final String TAG = "CarActionImpl";
	
	/**
	 * The car every request targets; it is null until setCar is called and again after clearCache,
	 * and while null every request fails with the submit-car-info message.
	 */
	private Car mCar;

	public CarActionImpl(Context context, AppModel appModel, HttpConnection httpConnection,
			Handler handler, ExecutorService executor) {
		super(context, appModel, httpConnection, handler, executor);
	}

	/**
	 * Masks the session token in text that is written to the log.
	 */
	private static String hideToken(String text, String token) {
		// An empty target in String.replace would insert the mask between every character, so a
		// null or empty token leaves the text unchanged. Example: "{token=ab12, car_no=X}" with
		// token "ab12" becomes "{token=***, car_no=X}".
		return TextUtils.isEmpty(token) ? text : text.replace(token, "***");
	}

	@Override
	public void findCar(Operation operation) {
		// Each command method only picks the command constant; controlCar fills in the car, owner
		// and token and sends it.
		ControlCommand command = new ControlCommand();
		command.setCommand(ControlCommand.FIND);
		controlCar(command, operation);
	}

	@Override
	public void unlockCar(Operation operation) {
		ControlCommand command = new ControlCommand();
		command.setCommand(ControlCommand.UNLOCK);
		controlCar(command, operation);
	}

	@Override
	public void lockCar(Operation operation) {
		ControlCommand command = new ControlCommand();
		command.setCommand(ControlCommand.LOCK);
		controlCar(command, operation);
	}

	@Override
	public void launchCar(Operation operation) {
		ControlCommand command = new ControlCommand();
		command.setCommand(ControlCommand.LAUNCH);
		controlCar(command, operation);
	}

	@Override
	public void flameoutCar(Operation operation) {
		ControlCommand command = new ControlCommand();
		command.setCommand(ControlCommand.FLAMEOUT);
		controlCar(command, operation);
	}

	private void controlCar(ControlCommand command, final Operation operation) {
		UserAction userAction = mAppModel.getUserAction();
		// Checks run in the order login, stored car, device binding; each failure uses status 0
		// with its own message and sends nothing.
		if (userAction.isLogin() == false) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
		} else if (mCar == null) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_submit_car_info_first));
		} else if (mCar.isCanControl() == false) {
			noticeFailure(operation, 0, mContext.getString(R.string.car_have_not_bind_device));
		} else {
			// The command carries device id, plate, owner phone, token and a fixed protocol
			// version, and travels as one JSON string in the requestJSON form field.
			command.setDev_id(mCar.getDev_id());
			command.setCar_no(mCar.getCar_no());
			command.setOwner_phone(mCar.getOwner_phone());
			command.setToken(userAction.getUser().getToken());
			command.setVer("v1.0");
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("requestJSON", GsonUtil.toJson(command));
			// The token also sits inside that JSON string, and hideToken masks it there too before
			// logging.
			LogUtil.d(TAG, "controlCar params:" + hideToken(params.toString(), userAction.getUser().getToken()));
			mHttpConnection.post(URL.CONTROL_CAR, params,
					new ConnListener() {

						@Override
						public void onSuccess(final int statusCode, final String response) {
							LogUtil.d(TAG, "controlCar response:" + response);
							Type type = new TypeToken<ResultBean>(){}.getType();
							// A reply that can't be parsed gives a null result and a failure with
							// no reason, which noticeFailure turns into the request_fail text; a
							// result that doesn't pass forwards the server's reason, or that same
							// default when the reason is empty.
							final ResultBean result = GsonUtil.fromJson(response, type);
							if (result != null) {
								if (result.isPass()) {
									noticeSuccess(operation, statusCode);
								} else {
									noticeFailure(operation, statusCode, result.getReason());
								}
							} else {
								noticeFailure(operation, statusCode, null);
							}
						}

						@Override
						public void onFailure(final int statusCode, final String response) {
							LogUtil.d(TAG, "controlCar response:" + response);
							// The HTTP status of a failed transport is replaced by
							// STATUS_CODE_ERROR_NETWORK, so listeners see the network_error
							// message, not the server's code.
							noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
						}
					});
		}
	}
	
	@Override
	public void setRentStatus(final boolean rentable, final Operation operation) {
		UserAction userAction = mAppModel.getUserAction();
		if (userAction.isLogin() == false) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
		} else if (mCar == null) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_submit_car_info_first));
		} else {
			// The answer updates the car it was sent for, even after a logout or a new car list.
			final Car car = mCar;
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("owner_phone", userAction.getUser().getPhone());
			params.put("token", userAction.getUser().getToken());
			params.put("car_no", mCar.getCar_no());
			// The server takes the flag as "1" for rentable and "0" otherwise.
			params.put("rent_indicator", rentable ? "1" : "0");
			LogUtil.d(TAG, "setRentStatus params:" + hideToken(params.toString(), userAction.getUser().getToken()));
			mHttpConnection.post(URL.SUBMIT_CAR_RENT_INFO, params,
					new ConnListener() {

						@Override
						public void onSuccess(final int statusCode, final String response) {
							LogUtil.d(TAG, "setRentStatus response:" + response);
							Type type = new TypeToken<ResultBean>(){}.getType();
							final ResultBean result = GsonUtil.fromJson(response, type);
							if (result != null) {
								if (result.isPass()) {
									// The local car changes only after the server passes the
									// request, so a failed call leaves its rentable flag as it
									// was.
									car.setRentable(rentable);
									noticeSuccess(operation, statusCode);
								} else {
									noticeFailure(operation, statusCode, result.getReason());
								}
							} else {
								noticeFailure(operation, statusCode, null);
							}
						}

						@Override
						public void onFailure(final int statusCode, final String response) {
							LogUtil.d(TAG, "setRentStatus response:" + response);
							noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
						}
					});
		}
	}

	@Override
	public void queryVerifyStatus(final Operation operation) {
		UserAction userAction = mAppModel.getUserAction();
		if (userAction.isLogin() == false) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
		} else if (mCar == null) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_submit_car_info_first));
		} else {
			// The answer updates the car it was sent for, even after a logout or a new car list.
			final Car car = mCar;
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("owner_phone", userAction.getUser().getPhone());
			params.put("token", userAction.getUser().getToken());
			params.put("car_no", mCar.getCar_no());
			LogUtil.d(TAG, "queryVerifyStatus params:" + hideToken(params.toString(), userAction.getUser().getToken()));
			mHttpConnection.post(URL.QUERY_CAR_VERIFY_STATUS, params,
					new ConnListener() {

						@Override
						public void onSuccess(final int statusCode, String response) {
							LogUtil.d(TAG, "queryVerifyStatus response:" + response);
							String verifyStatus = "";
							try {
								// Success is judged by a non-empty verify_status field, not by a
								// result flag; a reply that isn't JSON leaves verifyStatus empty
								// and takes the failure branch.
								verifyStatus = new JSONObject(response).optString("verify_status");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (TextUtils.isEmpty(verifyStatus) == false) {
								car.setVerify_status(verifyStatus);
								// Listeners get status 1 here, not the HTTP status.
								noticeSuccess(operation, 1);
							} else {
								Type type = new TypeToken<ResultBean>(){}.getType();
								final ResultBean result = GsonUtil.fromJson(response, type);
								// Failure always reports -1; a null result or an empty reason
								// gives "", which noticeFailure replaces with the request_fail
								// text because -1 has no case of its own.
								noticeFailure(operation, -1, result == null ? "" : result.getReason());
							}
						}

						@Override
						public void onFailure(final int statusCode, final String response) {
							LogUtil.d(TAG, "queryVerifyStatus response:" + response);
							noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
						}
					});
		}
	}

	@Override
	public void submitVerify(final Operation operation) {
		UserAction userAction = mAppModel.getUserAction();
		if (userAction.isLogin() == false) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
		} else if (mCar == null) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_submit_car_info_first));
		} else {
			// The answer updates the car it was sent for, even after a logout or a new car list.
			final Car car = mCar;
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("owner_phone", userAction.getUser().getPhone());
			params.put("token", userAction.getUser().getToken());
			params.put("car_no", mCar.getCar_no());
			// Verification is requested through the rent-info endpoint by sending the pending
			// status constant.
			params.put("verify_status", Car.VERIFY_STATUS_PENDING);
			LogUtil.d(TAG, "submitVerify params:" + hideToken(params.toString(), userAction.getUser().getToken()));
			mHttpConnection.post(URL.SUBMIT_CAR_RENT_INFO, params,
					new ConnListener() {

						@Override
						public void onSuccess(final int statusCode, final String response) {
							LogUtil.d(TAG, "submitVerify response:" + response);
							String result = "";
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(response);
								// Only the result field decides success, compared with
								// ResultBean.RESULT_PASS; a reply that isn't JSON leaves result
								// empty and jsonObject null, so the failure path passes an empty
								// reason and noticeFailure substitutes the request_fail text.
								result = jsonObject.optString("result");
							} catch (JSONException e) {
								LogUtil.e(TAG, "submitVerify JSONException");
							}
							if (ResultBean.RESULT_PASS.equals(result)) {
								// On success the car is marked pending locally without another
								// query, and listeners get status 1.
								car.setVerify_status(Car.VERIFY_STATUS_PENDING);
								noticeSuccess(operation, 1);
							} else {
								String reason = "";
								if (jsonObject != null) {
									reason = jsonObject.optString("reason");
								}
								noticeFailure(operation, statusCode, reason);
							}
						}

						@Override
						public void onFailure(final int statusCode, final String response) {
							LogUtil.d(TAG, "submitVerify response:" + response);
							noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
						}
					});
		}
	}

	@Override
	public void setRentInfo(final String startTime, final String endTime, final boolean isNoLimit,
			final String address, final double latitude, final double longitude, final String address2,
			final boolean rentable, final Operation operation) {
		UserAction userAction = mAppModel.getUserAction();
		if (userAction.isLogin() == false) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
		} else if (mCar == null) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_submit_car_info_first));
		} else {
			// The answer updates the car it was sent for, even after a logout or a new car list.
			final Car car = mCar;
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("owner_phone", userAction.getUser().getPhone());
			params.put("token", userAction.getUser().getToken());
			params.put("car_no", mCar.getCar_no());
			params.put("avail_time_from", startTime);
			// With no limit only the start time is sent and no_limit carries the no-limit
			// constant; otherwise avail_time_to is sent as well.
			if (isNoLimit) {
				params.put("no_limit", Car.RENT_TIME_NO_LIMIT);
			} else {
				params.put("no_limit", Car.RENT_TIME_IS_LIMIT);
				params.put("avail_time_to", endTime);
			}
			params.put("address", address);
			// Coordinates are sent only when at least one is non-zero, so (0, 0) means no
			// location: latitude 31.2 with longitude 0 still sends both, while 0 and 0 sends
			// neither.
			if (longitude != 0 || latitude != 0) {
				params.put("longitude", String.valueOf(longitude));
				params.put("latitude", String.valueOf(latitude));
			}
			params.put("address2", address2);
			params.put("rent_indicator", rentable ? "1" : "0");
			LogUtil.d(TAG, "setRentStatus params:" + hideToken(params.toString(), userAction.getUser().getToken()));
			mHttpConnection.post(URL.SUBMIT_CAR_RENT_INFO, params,
					new ConnListener() {

						@Override
						public void onSuccess(final int statusCode, final String response) {
							LogUtil.d(TAG, "setRentInfo response:" + response);
							Type type = new TypeToken<ResultBean>(){}.getType();
							final ResultBean result = GsonUtil.fromJson(response, type);
							if (result != null) {
								if (result.isPass()) {
									// After a passed reply the local car takes the start and end
									// times, no-limit flag, both addresses and rentable flag that
									// were passed in.
									car.setAvail_time_from(startTime);
									car.setAvail_time_to(endTime);
									car.setNoLimit(isNoLimit);
									car.setAddress(address);
									car.setAddress2(address2);
									car.setRentable(rentable);
									noticeSuccess(operation, statusCode);
								} else {
									noticeFailure(operation, statusCode, result.getReason());
								}
							} else {
								noticeFailure(operation, statusCode, null);
							}
						}

						@Override
						public void onFailure(final int statusCode, final String response) {
							LogUtil.d(TAG, "setRentInfo response:" + response);
							noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
						}
					});
		}
	}
	
	@Override
	public void setCar(Car car) {
		// Only the reference is stored, so the result updates in the request callbacks change the
		// caller's own Car object.
		mCar = car;
	}
	
	@Override
	public Car getCar() {
		return mCar;
	}
	
	@Override
	public void clearCache() {
		mCar = null;
	}
}
