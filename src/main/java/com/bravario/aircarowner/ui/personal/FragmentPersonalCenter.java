/*
 * Shows the signed-in owner's name, portrait, balance and car status, and sends taps on its rows
 * to other screens or to logout. In onCreateView the fragment attaches itself as listener to the
 * user action, binds the views, then fills them once through update(). onSuccess keeps them
 * current after login, register, refresh or any of three car-list operations, and onDestroyView
 * detaches the listener again. Car status is drawn in one of three ways: no car, car not yet
 * passed, or passed with brand and model. Logout goes through a confirm dialog whose positive
 * button asks the user action to log out.
 */
package com.bravario.aircarowner.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.bean.User;
import com.bravario.aircarowner.customView.CautionDialog;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseFragment;
import com.bravario.aircarowner.ui.other.ActivityAbout;
import com.bravario.aircarowner.ui.other.ActivityFeedback;
import com.bravario.aircarowner.util.ImageLoaderUtil;
import com.bravario.aircarowner.util.StringUtil;

//个人中心
public class FragmentPersonalCenter extends BaseFragment implements View.OnClickListener, ActionListener {
    //views
    private ImageView imgPortrait;
    /**
     * Found in initView; update() and onSuccess write to these, so neither may run before initView
     * has bound them.
     */
    private TextView txtName;
    private TextView txtActivateStatus;
    private TextView txtAuthStatus;
    private TextView txtVehicle;
    private TextView txtBalance;

    //models
    private UserAction mUserAction;

    /**
     * Only read through getCar(); the fragment is not attached to it, so car-list results reach
     * this screen through the user-action callbacks.
     */
    private CarAction mCarAction;
    //Dialog
    private CautionDialog mLogoutDialog;

    /**
     * Attach comes before the first update so results that finish later still reach onSuccess, and
     * initView must come before update because update writes into the bound views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_center, container, false);
        //UserAction
        mUserAction = mAppModel.getUserAction();
        // Paired with the detach in onDestroyView; each view creation attaches once.
        mUserAction.attach(this);
        //CarAction
        mCarAction = mAppModel.getCarAction();
        //initView
        initView(rootView);
        //update
        update();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this no callbacks arrive, so onSuccess never writes into views of a layout that is
        // gone.
        mUserAction.detach(this);
    }

    /**
     * Rows that react to taps get this fragment as click listener and are told apart by id in
     * onClick; the others are kept as fields for update() to fill.
     */
    private void initView(View rootView) {
        rootView.findViewById(R.id.lyt_user_info).setOnClickListener(this);
        imgPortrait = rootView.findViewById(R.id.img_portrait);
        txtName = rootView.findViewById(R.id.txt_name);
        txtActivateStatus = rootView.findViewById(R.id.txt_activate_status);
        txtAuthStatus = rootView.findViewById(R.id.txt_auth_status);
        txtVehicle = rootView.findViewById(R.id.txt_vehicle);

        rootView.findViewById(R.id.lyt_account).setOnClickListener(this);
        txtBalance = rootView.findViewById(R.id.txt_balance);

        rootView.findViewById(R.id.txt_modify_password).setOnClickListener(this);
        rootView.findViewById(R.id.txt_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.txt_about).setOnClickListener(this);

        rootView.findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    /**
     * User fields are written only while logged in; when logged out, name, portrait and balance
     * keep whatever they already show. The car block below runs in both cases.
     */
    private void update() {
        if (mUserAction.isLogin()) {
            User user = mUserAction.getUser();
            ImageLoaderUtil.getInstance().displayImage(user.getPortrait(), imgPortrait);
            txtName.setText(user.getReal_name());
            // double2Str keeps at most two decimals and drops trailing zeros, so 12.50 shows as
            // "12.5" and 3.456 as "3.46".
            txtBalance.setText(StringUtil.double2Str(user.getBalanceTotal()));
        }
        // Three states: no car shows the unactivated label and auth status; a car not yet passed
        // shows the activated label and auth status; a passed car hides both and shows the vehicle
        // text.
        Car car = mCarAction.getCar();
        if (car == null) {
            txtActivateStatus.setVisibility(View.VISIBLE);
            txtActivateStatus.setText(R.string.unactivate);
            txtAuthStatus.setVisibility(View.VISIBLE);
            txtVehicle.setVisibility(View.GONE);
        } else {
            if (!car.isPassed()) {// 车辆还未通过审核
                txtActivateStatus.setVisibility(View.VISIBLE);
                txtActivateStatus.setText(R.string.activated);
                txtAuthStatus.setVisibility(View.VISIBLE);
                txtVehicle.setVisibility(View.GONE);
            } else {// 车辆已通过审核
                txtActivateStatus.setVisibility(View.GONE);
                txtAuthStatus.setVisibility(View.GONE);
                txtVehicle.setVisibility(View.VISIBLE);
                // Brand and model are joined with one space, e.g. brand "A" and model "B" give "A
                // B".
                txtVehicle.setText(car.getBrand() + " " + car.getModel());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_user_info://用户信息项
                startActivity(new Intent(getActivity(), ActivityPersonalInfo.class));
                break;
            case R.id.lyt_account://个人账户
                // The account row has no screen; a tap only shows a toast.
                showToast(R.string.this_version_not_support_this_function);
                break;
            case R.id.txt_modify_password://修改密码
                startActivity(new Intent(getActivity(), ActivityModifyPassword.class));
                break;
            case R.id.txt_feedback://意见反馈
                startActivity(new Intent(getActivity(), ActivityFeedback.class));
                break;
            case R.id.txt_about://关于
                startActivity(new Intent(getActivity(), ActivityAbout.class));
                break;
            case R.id.btn_logout://退出登录
                // Built on the first logout tap and reused after that, so later taps show the same
                // dialog.
                if (null == mLogoutDialog) {
                    mLogoutDialog = new CautionDialog(getActivity(), getString(R.string.prompt), getString(R.string.are_you_sure_logout), null, null, new CautionDialog.DialogTwoButtonOnClickListener() {
                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                            // The outcome comes back through onSuccess or onFailure, and onSuccess
                            // has no case for this operation, so the views are left as they are.
                            mUserAction.logout(Operation.UserAction_logout);
                        }
                    });
                }
                mLogoutDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Login, register and refresh redraw everything through update(); the three car-list
     * operations redraw only the car views with the same three-way logic as update(). Any other
     * operation falls through the switch and changes nothing.
     */
    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case UserAction_login:
            case UserAction_register:
            case UserAction_userRefresh:
                update();
                break;
            case UserAction_listMycar:
            case UserAction_listMycar_for_control:
            case UserAction_listMycar_for_set_rent:
                Car car = mCarAction.getCar();
                if (car == null) {
                    txtActivateStatus.setVisibility(View.VISIBLE);
                    txtActivateStatus.setText(R.string.unactivate);
                    txtAuthStatus.setVisibility(View.VISIBLE);
                    txtVehicle.setVisibility(View.GONE);
                } else {
                    if (!car.isPassed()) {// 车辆还未通过审核
                        txtActivateStatus.setVisibility(View.VISIBLE);
                        txtActivateStatus.setText(R.string.activated);
                        txtAuthStatus.setVisibility(View.VISIBLE);
                        txtVehicle.setVisibility(View.GONE);
                    } else {// 车辆已通过审核
                        txtActivateStatus.setVisibility(View.GONE);
                        txtAuthStatus.setVisibility(View.GONE);
                        txtVehicle.setVisibility(View.VISIBLE);
                        txtVehicle.setText(car.getBrand() + " " + car.getModel());
                    }
                }
                break;
        }
    }

    /**
     * Failures of any operation leave the views showing their last values.
     */
    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {

    }

}
