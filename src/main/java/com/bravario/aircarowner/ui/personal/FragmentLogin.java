/*
 * Login form of the personal center. The phone number and portrait of the last login are read from
 * shared preferences and prefilled, and a valid form is sent through UserAction.login, with the
 * result shown as a toast. Other links open the forgot-password and registration screens. The
 * listener is attached in onCreateView and detached in onDestroyView, which ties it to the
 * fragment's view.
 */
package com.bravario.aircarowner.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseFragment;
import com.bravario.aircarowner.util.ImageLoaderUtil;
import com.bravario.aircarowner.util.SharedPreferencesUtil;

/**
 * 个人中心-登录
 */
public class FragmentLogin extends BaseFragment implements View.OnClickListener, ActionListener {

	private ImageView imgPortrait;
	private EditText editPhone;
	private EditText editPassword;
	private UserAction mUserAction;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);

		mUserAction = mAppModel.getUserAction();
		mUserAction.attach(this);
		initView(rootView);
		String phone = SharedPreferencesUtil.getPhoneLastLogin(getActivity());
		// The saved portrait is shown only when a last-login phone number exists.
		if(!TextUtils.isEmpty(phone)){
			editPhone.setText(phone);
			ImageLoaderUtil.getInstance().displayImage(SharedPreferencesUtil.getPortraitLastLogin(getActivity()), imgPortrait);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mUserAction.detach(this);
	}

	private void initView(View rootView) {
		imgPortrait = rootView.findViewById(R.id.img_portrait);
		editPhone = rootView.findViewById(R.id.edit_phone);
		editPassword = rootView.findViewById(R.id.edit_password);
		rootView.findViewById(R.id.btn_login).setOnClickListener(this);
		rootView.findViewById(R.id.txt_forget_password).setOnClickListener(this);
		rootView.findViewById(R.id.txt_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				String phone = editPhone.getText().toString();
				phone = phone.trim();
				String password = editPassword.getText().toString();
				// Same rules as registration: the phone is trimmed and must be 11 characters; the
				// password is untrimmed and only has to be non-empty.
				if (phone.isEmpty()) {
					editPhone.requestFocus();
					showToast(R.string.phone_number_cant_be_empty);
				} else if (phone.length() != 11) {
					editPhone.requestFocus();
					showToast(R.string.error_phone_number_format);
				} else if (password.isEmpty()) {
					editPassword.requestFocus();
					showToast(R.string.password_cant_be_empty);
				} else {
					// The progress dialog is shown with an empty message until the login result
					// dismisses it.
					showProgress("");
					mUserAction.login(phone, password, Operation.UserAction_login);
				}
				break;
			case R.id.txt_forget_password:
				startActivity(new Intent(getActivity(), ActivityForgetPassword.class));
				break;
			case R.id.txt_register:
				startActivity(new Intent(getActivity(), ActivityRegister.class));
				break;
		}
	}

	@Override
	public void onSuccess(Operation operation, int statusCode) {
		switch (operation) {
			case UserAction_login:
				dismissProgress();
				// On success this fragment only shows a toast; nothing here moves away from the
				// login form.
				showToast(R.string.login_success);
				break;
		}
	}

	@Override
	public void onFailure(Operation operation, int statusCode, String reason) {
		switch (operation) {
			case UserAction_login:
				// A failed login closes the progress dialog and shows the server's reason.
				dismissProgress();
				showToast(reason);
				break;
		}
	}
}
