/*
 * Handles the car owner's account against the server: login, verification codes, registration,
 * password reset, profile changes, car submission and a paged list of the user's cars. Each
 * request method builds a parameter map and posts it through the shared HttpConnection. Its
 * listener parses the body with Gson into a bean and then reports through noticeSuccess or
 * noticeFailure with the caller's Operation. The logged-in User is held in mUser and mirrored into
 * SharedPreferences, and a saved user is logged in again on construction. Every successful login
 * or registration goes on to fetch page 1 of the car list. The car list, its page cursor and the
 * load-more flag are shared state; within this class, after construction, only the list callbacks
 * and logout change them, and the first car of a refresh becomes the CarAction's current car.
 */
package com.bravario.aircarowner.model.action.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.bean.CarList;
import com.bravario.aircarowner.bean.ObtainVerifyCodeResponse;
import com.bravario.aircarowner.bean.ResultBean;
import com.bravario.aircarowner.bean.User;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.model.conn.ConnListener;
import com.bravario.aircarowner.model.conn.HttpConnection;
import com.bravario.aircarowner.model.conn.URL;
import com.bravario.aircarowner.util.EncryptUtil;
import com.bravario.aircarowner.util.GsonUtil;
import com.bravario.aircarowner.util.LogUtil;
import com.bravario.aircarowner.util.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现用户身份相关操作接口
 */
public class UserActionImpl extends BaseActionImpl implements UserAction {

	/**
	 * Log tag used by every LogUtil call in this class.
	 */
	private static final String TAG = "UserActionImpl";

	/**
	 * Logged-in user, or null when logged out; isLogin is just this null check. After login or
	 * registration it holds the server's User, with the phone, the password hash and a token built
	 * from them filled in locally.
	 */
	private User mUser;
    /***用户名下的汽车，服务器端返回的汽车列表***/
	private List<Car> mCars;
    /***汽车列表游标,用于加载更多功能***/
	private int mCarListCursor;
    /***汽车列表是否可以继续刷新***/
	private boolean mCanCarListLoadMore;
	
	/**
	 * Set true only when a page-1 listing is accepted, and reset by logout; a load-more page never
	 * sets it.
	 */
	private boolean isMyCarLoaded;

	/**
	 * Restores the saved user and, if there is one, starts an automatic login with its stored
	 * password hash as a refresh, so listeners see UserAction_userRefresh rather than a normal
	 * login. The car list starts empty with cursor 0, so a listMycarMore before any refresh asks
	 * for cursor 1 and is handled as a refresh.
	 */
	public UserActionImpl(Context context, AppModel appModel, 
			HttpConnection httpConnection, Handler handler, ExecutorService executorService) {
		super(context, appModel, httpConnection, handler, executorService);
		mUser = SharedPreferencesUtil.getUser(context);
		mCars = new ArrayList<Car>();
		mCarListCursor = 0;
		mCanCarListLoadMore = true;
		isMyCarLoaded = false;
		if (mUser != null) {
			// mUser already holds the saved user while this request is pending, so isLogin is true
			// before the server has confirmed the login.
			login(mUser.getPhone(), mUser.getPassword(), Operation.UserAction_userRefresh);
		}
	}

	/**
	 * Posts the phone, the password hash and the LOGON operate value. A reply counts as a login
	 * only if it parses to a User whose verify_status is non-empty. Otherwise the same body is
	 * parsed again as a ResultBean just to pull out the failure reason, which stays an empty
	 * string if there is none.
	 */
	@Override
	public void login(final String phone, final String password, final Operation operation) {
		// A refresh logs in again with the saved hash: only the hash is stored, never the password.
		final String md5Password = operation == Operation.UserAction_userRefresh ? password : EncryptUtil.MD5String(password);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", md5Password);
		params.put("operate", "LOGON");
		// 打印日志
		LogUtil.d(TAG, "login params:" + params.keySet().toString());
		mHttpConnection.post(URL.LOGIN, 
				params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "login response:" + responseBody);
				Type type = new TypeToken<User>() {
				}.getType();
				User user = GsonUtil.fromJson(responseBody, type);
				if (user != null && !TextUtils.isEmpty(user.getVerify_status())) {
					// 用户登陆认证通过
					mUser = user;
					mUser.setPhone(phone);
					mUser.setPassword(md5Password);
					// The token is genToken over phone and hash joined by a semicolon: for phone p
					// and hash h it is genToken("p;h"). modifyPassword rebuilds it the same way
					// when the hash changes.
					mUser.setToken(EncryptUtil.genToken(phone + ";" + md5Password));
					// Persisted before success is reported. The listMycar call that follows needs
					// a logged-in user, which it checks through mAppModel.getUserAction().
					SharedPreferencesUtil.setUser(mContext, mUser);
					noticeSuccess(operation, statusCode);
					listMycar(Operation.UserAction_listMycar);
				} else {
					// 用户登陆认证失败
					type = new TypeToken<ResultBean>() {
					}.getType();
					ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
					String reason = "";
					if (resultBean != null && resultBean.getReason() != null) {
						reason = resultBean.getReason();
					}
					noticeFailure(operation, statusCode, reason);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "login response:" + responseBody);
				// A network failure reports STATUS_CODE_ERROR_NETWORK with a null reason, unlike
				// the refusal branch, which passes the HTTP status and a possibly empty reason.
				noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
			}
		});

	}

	/**
	 * Asks the server to send a code to phone. Any body that Gson turns into a non-null
	 * ObtainVerifyCodeResponse counts as success; none of its fields are checked.
	 */
	@Override
	public void obtainVericode(final String phone, final Operation operation) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// 打印日志
		LogUtil.d(TAG, "obtainVericode params:" + params.toString());
		mHttpConnection.post(URL.OBTAIN_VERIFY_CODE, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "obtainVericode response:" + responseBody);
				Type type = new TypeToken<ObtainVerifyCodeResponse>() {
				}.getType();
				ObtainVerifyCodeResponse obtainVerifyCodeResponse = GsonUtil.fromJson(responseBody, type);
				if (obtainVerifyCodeResponse != null) {
					noticeSuccess(operation, statusCode);
				} else {
					type = new TypeToken<ResultBean>() {
					}.getType();
					ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
					String reason = "";
					if (resultBean != null && resultBean.getReason() != null) {
						reason = resultBean.getReason();
					}
					noticeFailure(operation, statusCode, reason);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				// 打印日志
				LogUtil.d(TAG, "obtainVericode response:" + responseBody);
				noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
			}
		});
	}

	/**
	 * Success depends only on ResultBean.isPass(). An unparsable body fails with a null reason,
	 * while a refusal carries the server's reason.
	 */
	@Override
	public void checkVeriCode(final String phone, final String code, final Operation operation) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("vericode", code);
		// 打印日志
		LogUtil.d(TAG, "checkVeriCode params:" + params.toString());
		mHttpConnection.post(URL.CHECK_VERIFY_CODE, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "checkVeriCode response:" + responseBody);
				Type type = new TypeToken<ResultBean>() {
				}.getType();
				ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
				if (resultBean != null) {
					if (resultBean.isPass()) {
						noticeSuccess(operation, statusCode);
					} else {
						noticeFailure(operation, statusCode, resultBean.getReason());
					}
				} else {
					noticeFailure(operation, statusCode, null);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "checkVeriCode response:" + responseBody);
				noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
			}
		});
	}

	/**
	 * Unlike login, the request token here is built from the phone and the verification code, e.g.
	 * genToken("p;1234") for code 1234. On success the stored token is rebuilt from the phone and
	 * the password hash instead, and the rest matches login, including the follow-up car listing.
	 */
	@Override
	public void register(final String phone, final String password, final String code, final Operation operation) {
		final String md5Password = EncryptUtil.MD5String(password);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", md5Password);
		params.put("operate", "REGISTER");
		params.put("ver_ind", "1");
		String token = EncryptUtil.genToken(phone + ";" + code);
		params.put("token", token);
		// 打印日志
		LogUtil.d(TAG, "register params:" + params.keySet().toString());
		mHttpConnection.post(URL.REGISTER, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "register response:" + responseBody);
				Type type = new TypeToken<User>() {
				}.getType();
				User user = GsonUtil.fromJson(responseBody, type);
				if (user != null && !TextUtils.isEmpty(user.getVerify_status())) {
					// 用户注册认证通过
					mUser = user;
					mUser.setPhone(phone);
					mUser.setPassword(md5Password);
					mUser.setToken(EncryptUtil.genToken(phone + ";" + md5Password));
					SharedPreferencesUtil.setUser(mContext, mUser);
					noticeSuccess(operation, statusCode);
					listMycar(Operation.UserAction_listMycar);
				} else {
					// 用户注册认证失败
					type = new TypeToken<ResultBean>() {
					}.getType();
					ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
					String reason = "";
					if (resultBean != null && resultBean.getReason() != null) {
						reason = resultBean.getReason();
					}
					noticeFailure(operation, statusCode, reason);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "register response:" + responseBody);
				noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
			}
		});

	}

	/**
	 * Sends the new password's hash with a token built from the phone and the verification code,
	 * as register does. A pass only reports success: mUser and the saved user are left unchanged
	 * here.
	 */
	@Override
	public void resetPassword(final String phone, final String password, final String code, final Operation operation) {
		final String md5Password = EncryptUtil.MD5String(password);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", md5Password);
		params.put("operate", "RESET");
		String token = EncryptUtil.genToken(phone + ";" + code);
		params.put("token", token);
		// 打印日志
		LogUtil.d(TAG, "resetPassword params:" + params.keySet().toString());
		mHttpConnection.post(URL.RESET_PASSWORD, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "resetPassword response:" + responseBody);
				Type type = new TypeToken<ResultBean>() {
				}.getType();
				ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
				if (resultBean != null) {
					if (resultBean.isPass()) {
						noticeSuccess(operation, statusCode);
					} else {
						noticeFailure(operation, statusCode, resultBean.getReason());
					}
				} else {
					noticeFailure(operation, statusCode, null);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "resetPassword response:" + responseBody);
				noticeFailure(operation, STATUS_CODE_ERROR_NETWORK, null);
			}
		});
	}

	/**
	 * Requires a logged-in user; otherwise it fails at once with status 0 and the please-login
	 * string, and nothing is sent. The phone captured before posting is compared in the callback
	 * with getUser(). If the user changed or logged out in between, sex is not written locally,
	 * yet success is still reported to the caller.
	 */
	@Override
	public void modifyGender(final String sex, final Operation operation) {
		if (mUser == null) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
			return;
		}
		// The answer is kept only while the user who sent it is still logged in.
		final String phone = mUser.getPhone();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", mUser.getPhone());
		params.put("token", mUser.getToken());
		params.put("sex", sex);
		// 打印日志
		LogUtil.d(TAG, "modifyGender params:" + params.keySet().toString());
		mHttpConnection.post(URL.MODIFY_USER_INFO, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "modifyGender response:" + responseBody);
				Type type = new TypeToken<ResultBean>() {
				}.getType();
				ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
				if (resultBean != null) {
					if (resultBean.isPass()) {
						if (phone.equals(getUser().getPhone())) {
							mUser.setSex(sex);
							SharedPreferencesUtil.setUser(mContext, mUser);
						}
						noticeSuccess(operation,statusCode);
					} else {
						noticeFailure(operation, statusCode, resultBean.getReason());
					}
				} else {
					noticeFailure(operation, statusCode, null);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "modifyGender response:" + responseBody);
				noticeFailure(operation,STATUS_CODE_ERROR_NETWORK, null);
			}
		});
	}

	/**
	 * Same flow as modifyGender. The birthday string is sent under the key "age" and stored
	 * locally with setAge.
	 */
	@Override
	public void modifyBirthday(final String birthday, final Operation operation) {
		if (mUser == null) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
			return;
		}
		// The answer is kept only while the user who sent it is still logged in.
		final String phone = mUser.getPhone();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", mUser.getPhone());
		params.put("token", mUser.getToken());
		params.put("age", birthday);
		// 打印日志
		LogUtil.d(TAG, "modifyBirthday params:" + params.keySet().toString());
		mHttpConnection.post(URL.MODIFY_USER_INFO, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "modifyBirthday response:" + responseBody);
				Type type = new TypeToken<ResultBean>() {
				}.getType();
				ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
				if (resultBean != null) {
					if (resultBean.isPass()) {
						if (phone.equals(getUser().getPhone())) {
							mUser.setAge(birthday);
							SharedPreferencesUtil.setUser(mContext, mUser);
						}
						noticeSuccess(operation,statusCode);
					} else {
						noticeFailure(operation, statusCode, resultBean.getReason());
					}
				} else {
					noticeFailure(operation, statusCode, null);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "modifyBirthday response:" + responseBody);
				noticeFailure(operation,STATUS_CODE_ERROR_NETWORK, null);
			}
		});
	}

	/**
	 * Sends both the old and the new hash. On a pass for the same user, the saved hash and token
	 * are replaced, so the next constructor-time refresh login uses the new hash. A different user
	 * logged in meanwhile keeps their own values.
	 */
	@Override
	public void modifyPassword(final String oldPassword, final String newPassword, final Operation operation) {
		if (mUser == null) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
			return;
		}
		final String oldPasswordMD5 = EncryptUtil.MD5String(oldPassword);
		final String newPasswordMD5 = EncryptUtil.MD5String(newPassword);
		// The answer is kept only while the user who sent it is still logged in.
		final String phone = mUser.getPhone();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", mUser.getPhone());
		params.put("token", mUser.getToken());
		params.put("old_password", oldPasswordMD5);
		params.put("password", newPasswordMD5);
		// 打印日志
		LogUtil.d(TAG, "modifyPassword params:" + params.keySet().toString());
		mHttpConnection.post(URL.MODIFY_PASSWORD, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "modifyPassword response:" + responseBody);
				Type type = new TypeToken<ResultBean>() {
				}.getType();
				ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
				if (resultBean != null) {
					if (resultBean.isPass()) {
						// 与登录一致，只保存密码的MD5，自动登录时直接使用
						if (phone.equals(getUser().getPhone())) {
							mUser.setPassword(newPasswordMD5);
							mUser.setToken(EncryptUtil.genToken(mUser.getPhone() + ";" + newPasswordMD5));
							SharedPreferencesUtil.setUser(mContext, mUser);
						}
						noticeSuccess(operation,statusCode);
					} else {
						noticeFailure(operation,statusCode, resultBean.getReason());
					}
				} else {
					noticeFailure(operation,statusCode, null);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "modifyPassword response:" + responseBody);
				noticeFailure(operation,STATUS_CODE_ERROR_NETWORK, null);
			}
		});
	}

	/**
	 * Checks login through mAppModel.getUserAction() and takes the phone and token from it. The
	 * reply is read as raw JSON, and only a "result" equal to ResultBean.RESULT_PASS succeeds. In
	 * that case page 1 of the car list is reloaded and success is reported with 1 instead of the
	 * HTTP status. A body that is not JSON leaves result empty and json null, so it fails with an
	 * empty reason.
	 */
	@Override
	public void submitCar(String plateNo, String brand, String model, String registerTime, int carriable, int gearbox,
			String carriageNo, String activateNo, final Operation operation) {
		UserAction userAction = mAppModel.getUserAction();
		if (!userAction.isLogin()) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("car_no", plateNo);
		params.put("brand", brand);
		params.put("model", model);
		params.put("reg_time", registerTime);
		params.put("carriable", String.valueOf(carriable));
		params.put("gear_box", String.valueOf(gearbox));
		params.put("vin", carriageNo);
		params.put("active_code", activateNo);
		params.put("token", userAction.getUser().getToken());
		params.put("owner_phone", userAction.getUser().getPhone());
		// 打印日志
		LogUtil.d(TAG, "submitCar params:" + params.keySet().toString());
		mHttpConnection.post(URL.SUBMIT_CAR_INFO, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "submitCar response:" + responseBody);
				String result = "";
				JSONObject json = null;
				try {
					json = new JSONObject(responseBody);
					result = json.optString("result");
				} catch (JSONException e) {
					LogUtil.e(TAG, "submitCar JSONException");
				}
				if (ResultBean.RESULT_PASS.equals(result)) {
					listMycar(Operation.UserAction_listMycar);
					noticeSuccess(operation,1);
				} else {
					String reason = "";
					if (json != null) {
						reason = json.optString("reason");
					}
					noticeFailure(operation, statusCode, reason);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "submitCar response:" + responseBody);
				noticeFailure(operation,STATUS_CODE_ERROR_NETWORK, null);
			}
		});
	}

	/**
	 * Refresh always asks for page 1, which replaces the whole list when the reply is accepted.
	 */
	@Override
	public void listMycar(final Operation operation) {
		listMycar(1, operation);
	}
	
	/**
	 * Requests the page after the last one accepted: with mCarListCursor at 2 it asks for cursor
	 * 3.
	 */
	@Override
	public void listMycarMore(final Operation operation) {
		listMycar(mCarListCursor+1,operation);
	}

	/**
	 * Shared by refresh and load-more. Cursor 1 replaces the list, sets the first car (or null) as
	 * CarAction's car and marks the list loaded. A cursor one past mCarListCursor appends and
	 * advances the cursor, and any other cursor is refused. mCanCarListLoadMore follows
	 * mycar_remaining > 0 from each accepted page, and accepted pages report status 1.
	 */
	private void listMycar(final int cursor, final Operation operation) {
		UserAction userAction = mAppModel.getUserAction();
		if (!userAction.isLogin()) {
			noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
			return;
		}
		final String phone = userAction.getUser().getPhone();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("owner_phone", userAction.getUser().getPhone());
		params.put("token", userAction.getUser().getToken());
		params.put("cursor", String.valueOf(cursor));
		LogUtil.d(TAG, "listMycar params:" + params.keySet().toString());
		mHttpConnection.post(URL.LIST_MYCAR, params, new ConnListener() {
			@Override
			public void onSuccess(int statusCode, String responseBody) {
				LogUtil.d(TAG, "listMycar response:" + responseBody);
				// A list for a user who has logged out meanwhile is not kept.
				if (!phone.equals(getUser().getPhone())) {
					noticeFailure(operation, 0, mContext.getString(R.string.please_login_first));
					return;
				}
				Type type = new TypeToken<CarList>() {
				}.getType();
				CarList carList = GsonUtil.fromJson(responseBody, type);
				if (carList != null && carList.getMycar_list() != null) {
					// A page-1 reply is always accepted, even with mCarListCursor at 3. It resets
					// the cursor to 1, so a page-4 reply arriving later no longer matches 1 + 1
					// and is dropped.
					if (cursor == 1) {
						// 刷新
						isMyCarLoaded = true;
						mCarListCursor = 1;
						mCars.clear();
						if (carList.getMycar_list().size() > 0) {
							mCars.addAll(carList.getMycar_list());
						}
						// A page with mycar_remaining of 0 turns load-more off. An empty first
						// page leaves mCars empty and clears CarAction's car below.
						mCanCarListLoadMore = carList.getMycar_remaining() > 0;
						CarAction carAction = mAppModel.getCarAction();
						if (mCars.size() > 0) {
							carAction.setCar(mCars.get(0));
						} else {
							carAction.setCar(null);
						}
						noticeSuccess(operation,1);
					} else if (cursor == (mCarListCursor + 1)) {
						// 加载更多
						mCarListCursor = cursor;
						if (carList.getMycar_list().size() > 0) {
							mCars.addAll(carList.getMycar_list());
						}
						mCanCarListLoadMore = carList.getMycar_remaining() > 0;
						noticeSuccess(operation,1);
					} else {
						// A page that no longer follows the cursor (overlapping loads) is dropped.
						noticeFailure(operation, statusCode, null);
					}
				} else {
					type = new TypeToken<ResultBean>() {
					}.getType();
					ResultBean resultBean = GsonUtil.fromJson(responseBody, type);
					// The reason passed here can be null when the ResultBean has none; only a body
					// that fails to parse gives an empty string.
					noticeFailure(operation, statusCode, resultBean == null ? "" : resultBean.getReason());
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				LogUtil.d(TAG, "listMycar response:" + responseBody);
				noticeFailure(operation,STATUS_CODE_ERROR_NETWORK, null);
			}
		});
	}

	@Override
	public boolean isLogin() {
		return mUser != null;
	}

	/**
	 * Clears local state only, with no server request: the user, the saved preferences, the car
	 * list, the cursor, both flags and the CarAction cache. It then reports success with 1 at
	 * once. Profile and car-list replies still in flight for the old user are matched by phone in
	 * the callbacks above and not applied.
	 */
	@Override
	public void logout(final Operation operation) {
		mUser = null;
		SharedPreferencesUtil.setUser(mContext, null);
		mCars.clear();
		mCarListCursor = 0;
		mCanCarListLoadMore = true;
		isMyCarLoaded = false;
		mAppModel.getCarAction().clearCache();
		noticeSuccess(operation,1);
	}

	/**
	 * Never returns null: when logged out it returns a fresh User. The callbacks above call
	 * getPhone() on it without a null check.
	 */
	@Override
	public User getUser() {
		return mUser == null ? new User() : mUser;
	}

	@Override
	public boolean isMyCarLoaded() {
		return isMyCarLoaded;
	}

	/**
	 * Returns the field itself, not a copy, so callers see it change as pages are refreshed,
	 * appended or cleared on logout.
	 */
	@Override
	public List<Car> getCarList() {
		return mCars;
	}

}
