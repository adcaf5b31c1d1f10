/*
 * Lets a car owner send remote commands to their car (find, unlock, lock, start, stop the engine),
 * navigate to it, and switch whether it is offered for rent. Each click or toggle first checks
 * these steps in order: logged in, car list loaded, car bound, and, for renting, verified with
 * complete rent info. A missing step either opens another screen or starts an async request with a
 * progress indicator. Requests go through the shared user, car and location actions tagged with an
 * Operation, and onSuccess/onFailure pick up the chain by that tag. The car's coordinates are
 * reverse-geocoded into the current-address text.
 */
package com.bravario.aircarowner.ui.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.LocationAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseFragment;
import com.bravario.aircarowner.ui.car.ActivityCarInfoSubmit;
import com.bravario.aircarowner.ui.car.ActivitySentRentInfo;
import com.bravario.aircarowner.ui.car.ActivityUploadVerifyInfo;
import com.bravario.aircarowner.ui.other.ActivityMapNavi;
import com.bravario.aircarowner.ui.personal.ActivityLogin;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zcw.togglebutton.ToggleButton;

/**
 * 车
 */
public class FragmentControl extends BaseFragment implements View.OnClickListener,
        ActionListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Command codes kept in mControlType; controlCar maps each one to a single action call, so the
     * values only need to be distinct.
     */
    public static final int CONTROL_FIND_CAR = 1;
    public static final int CONTROL_UNLOCK = 3;
    public static final int CONTROL_LOCK = 4;
    public static final int CONTROL_LAUNCH = 5;
    public static final int CONTROL_FLAMEOUT = 6;
    public static final int CONTROL_NAVIGATE = 2;

    /**
     * Shared action objects taken from mAppModel. Because this fragment attaches to each, it also
     * gets results for operations it never starts, such as UserAction_logout and
     * CarAction_setRentInfo.
     */
    private UserAction mUserAction;
    private CarAction mCarAction;
    private LocationAction mLocationAction;
    private GeocodeSearch mGeocoderSearch;

    private ImageView imgCover;

    private TextView txtCurrentAddress;
    private LinearLayout lytFindCar;
    private LinearLayout lytNavigation;
    private LinearLayout lytUnlock;
    private LinearLayout lytLock;
    private LinearLayout lytLaunch;
    private LinearLayout lytFlameout;
    private ToggleButton toggleButtonRent;
    private LinearLayout lytRentInfo;
    private TextView txtAddress1;
    private TextView txtAddress2;
    private TextView txtTime;
    private LinearLayout lytModify;

    /**
     * Remembers the requested command so it can still run after the car list arrives
     * asynchronously in onSuccess under UserAction_listMycar_for_control.
     */
    private int mControlType;  // 控车类型

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_control, container, false);

        // Every attach here is paired with a detach in onDestroyView. Without the detach, results
        // would keep reaching this fragment after its views are gone.
        mUserAction = mAppModel.getUserAction();
        mUserAction.attach(this);

        mCarAction = mAppModel.getCarAction();
        mCarAction.attach(this);

        mLocationAction = mAppModel.getLocationAction();
        mLocationAction.attach(this);

        // Reverse-geocode results come back to onRegeocodeSearched, which fills txtCurrentAddress.
        mGeocoderSearch = new GeocodeSearch(getActivity());
        mGeocoderSearch.setOnGeocodeSearchListener(this);

        imgCover = rootView.findViewById(R.id.img_cover);

        txtCurrentAddress = rootView.findViewById(R.id.txt_current_address);

        lytFindCar = rootView.findViewById(R.id.lyt_find_car);
        lytFindCar.setOnClickListener(this);

        lytNavigation = rootView.findViewById(R.id.lyt_navigation);
        lytNavigation.setOnClickListener(this);

        lytUnlock = rootView.findViewById(R.id.lyt_unlock);
        lytUnlock.setOnClickListener(this);

        lytLock = rootView.findViewById(R.id.lyt_lock);
        lytLock.setOnClickListener(this);

        lytLaunch = rootView.findViewById(R.id.lyt_launch);
        lytLaunch.setOnClickListener(this);

        lytFlameout = rootView.findViewById(R.id.lyt_flameout);
        lytFlameout.setOnClickListener(this);

        toggleButtonRent = rootView.findViewById(R.id.toggle_btn_rent);
        // The switch should show the car's real rent state. Every branch that cannot request
        // rentable at once turns it back off. The async branches continue in onSuccess under
        // UserAction_listMycar_for_set_rent or CarAction_queryVerifyStatus, where
        // CarAction_setRentStatus finally sets the switch from the model.
        toggleButtonRent.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean toggleOn) {
                if (toggleOn) {
                    if (mUserAction.isLogin()) {
                        if (mUserAction.isMyCarLoaded()) {
                            Car car = mCarAction.getCar();
                            if (null != car) {
                                if (car.isPassed()) {
                                    if (car.isRentInfoRight()) {
                                        // Only this branch leaves the switch on while the request
                                        // runs; the CarAction_setRentStatus result in onSuccess or
                                        // onFailure then sets it to what the model holds.
                                        showProgress("");
                                        mCarAction.setRentStatus(toggleOn,
                                                Operation.CarAction_setRentStatus);  // 检测通过并且租车信息完整，才允许设置可租
                                    } else {
                                        ActivitySentRentInfo.launchActivityForRentable(getActivity());
                                        toggleButtonRent.setToggleOff();
                                    }
                                } else {
                                    showProgress("");
                                    mCarAction.queryVerifyStatus(Operation.CarAction_queryVerifyStatus);  // 查询审核状态
                                    toggleButtonRent.setToggleOff();
                                }
                            } else {
                                startActivity(new Intent(getActivity(),
                                        ActivityCarInfoSubmit.class));
                                toggleButtonRent.setToggleOff();
                            }
                        } else {
                            showProgress("");
                            mUserAction.listMycar(Operation.UserAction_listMycar_for_set_rent);
                            toggleButtonRent.setToggleOff();
                        }
                    } else {
                        startActivity(new Intent(getActivity(), ActivityLogin.class));
                        toggleButtonRent.setToggleOff();
                    }
                } else {
                    // Switching off needs none of the checks above; the outcome still sets the
                    // switch from the car's state.
                    showProgress("");
                    mCarAction.setRentStatus(toggleOn, Operation.CarAction_setRentStatus);
                }
            }
        });

        lytRentInfo = rootView.findViewById(R.id.lyt_rent_info);
        lytRentInfo.setOnClickListener(this);

        txtAddress1 = rootView.findViewById(R.id.txt_address1);
        txtAddress2 = rootView.findViewById(R.id.txt_address2);
        txtTime = rootView.findViewById(R.id.txt_time);

        lytModify = rootView.findViewById(R.id.lyt_modify);

        // Fill the car views only if the car list is already loaded; otherwise updateInfo runs
        // when UserAction_listMycar succeeds.
        if (mUserAction.isMyCarLoaded()) {
            updateInfo();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The action objects outlive this view, so unregister here.
        mUserAction.detach(this);
        mCarAction.detach(this);
        mLocationAction.detach(this);
    }

    /**
     * Does nothing when no car is bound, so the views keep their default contents. With a car, it
     * starts an async reverse geocode of the car's position with a search radius of 200 in AMap
     * coordinates, then fills the cover, rent switch and rent fields right away.
     */
    private void updateInfo() {
        Car car = mCarAction.getCar();
        if (null != car) {
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(car.getLatitude(),
                    car.getLongitude()), 200, GeocodeSearch.AMAP);
            mGeocoderSearch.getFromLocationAsyn(query);

            imgCover.setImageResource(R.mipmap.bg_car_control2);

            // A rentable car whose rent info is incomplete is shown on, then a request to clear it
            // follows. The CarAction_setRentStatus result then turns the switch off if the model
            // agrees.
            if (car.isRentable()) {
                toggleButtonRent.setToggleOn();
                if (!car.isRentInfoRight()) {
                    mCarAction.setRentStatus(false, Operation.CarAction_setRentStatus);  // 信息不完整时，不允许可租
                }
            }
            txtAddress1.setText(car.getAddress());
            txtAddress2.setText(car.getAddress2());
            txtTime.setText(car.getTimeRentable(getActivity()));
        }
    }

    @Override
    public void onClick(View view) {
        // Each command area goes through control; the rent-info area opens the editor straight
        // away with no login or car checks.
        switch (view.getId()) {
            case R.id.lyt_find_car:
                control(CONTROL_FIND_CAR);
                break;

            case R.id.lyt_unlock:
                control(CONTROL_UNLOCK);
                break;

            case R.id.lyt_launch:
                control(CONTROL_LAUNCH);
                break;

            case R.id.lyt_navigation:
                control(CONTROL_NAVIGATE);
                break;

            case R.id.lyt_lock:
                control(CONTROL_LOCK);
                break;

            case R.id.lyt_flameout:
                control(CONTROL_FLAMEOUT);
                break;

            case R.id.lyt_rent_info:
                ActivitySentRentInfo.launchActivityForKeepState(getActivity());
                break;
        }
    }

    /**
     * control stores the type first, because on the deferred path controlCar only runs later from
     * onSuccess. Both async paths show progress, which is dismissed in onSuccess or onFailure.
     */
    private void control(int controlType) {
        mControlType = controlType;
        if (mUserAction.isLogin()) {
            if (mUserAction.isMyCarLoaded()) {
                if (null != mCarAction.getCar()) {
                    showProgress("");
                    controlCar();
                } else {
                    // No progress was shown on this path, so nothing needs dismissing.
                    startActivity(new Intent(getActivity(), ActivityCarInfoSubmit.class));  // 没有绑定车
                }
            } else {
                showProgress("");
                mUserAction.listMycar(Operation.UserAction_listMycar_for_control);
            }
        } else {
            startActivity(new Intent(getActivity(), ActivityLogin.class));
        }
    }

    /**
     * controlCar starts exactly one async request per known type; an unknown type starts nothing,
     * and progress stays shown. Navigation first asks for the phone's location, and the car's
     * coordinates are only read once that location arrives.
     */
    private void controlCar() {
        switch (mControlType) {
            case CONTROL_FIND_CAR:
                mCarAction.findCar(Operation.CarAction_findCar);
                break;

            case CONTROL_NAVIGATE:
                mLocationAction.startLocation(Operation.LocationAction_location_for_navigate);
                break;

            case CONTROL_UNLOCK:
                mCarAction.unlockCar(Operation.CarAction_unlockCar);
                break;

            case CONTROL_LOCK:
                mCarAction.lockCar(Operation.CarAction_lockCar);
                break;

            case CONTROL_LAUNCH:
                mCarAction.launchCar(Operation.CarAction_launchCar);
                break;

            case CONTROL_FLAMEOUT:
                mCarAction.flameoutCar(Operation.CarAction_flameoutCar);
                break;
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // The address is only replaced when the whole result chain is non-null; otherwise the
        // previous text stays.
        if (null != regeocodeResult && null != regeocodeResult.getRegeocodeAddress() &&
                null != regeocodeResult.getRegeocodeAddress().getFormatAddress()) {
            txtCurrentAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * onSuccess moves a multi-step flow forward by its Operation tag. The list and verify steps
     * may start another request and keep the progress shown. The final steps dismiss it and report
     * the result.
     */
    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case UserAction_listMycar:
                updateInfo();
                break;

            // The car list is now loaded. With a car, the stored command runs and the progress
            // stays shown until its own result. Without one, the user is sent to register a car.
            case UserAction_listMycar_for_control:
                updateInfo();  // 还需要把Car信息显示全
                if (null != mCarAction.getCar()) {
                    controlCar();
                } else {
                    dismissProgress();
                    startActivity(new Intent(getActivity(), ActivityCarInfoSubmit.class));  // 没有绑定车
                }
                break;

            // This is the same decision tree as the toggle handler, run again now that the list is
            // loaded. The handler already turned the switch off, so only a later
            // CarAction_setRentStatus success can turn it on.
            case UserAction_listMycar_for_set_rent:
                updateInfo();  // 还需要把车信息显示全
                if (null != mCarAction.getCar()) {
                    if (mCarAction.getCar().isPassed()) {
                        if (mCarAction.getCar().isRentInfoRight()) {
                            mCarAction.setRentStatus(true, Operation.CarAction_setRentStatus);  // 检测通过并且租车信息完整，才允许设置可租
                        } else {
                            dismissProgress();
                            ActivitySentRentInfo.launchActivityForRentable(getActivity());
                        }
                    } else {
                        mCarAction.queryVerifyStatus(Operation.CarAction_queryVerifyStatus);  // 查询审核状态
                    }
                } else {
                    dismissProgress();
                    startActivity(new Intent(getActivity(),
                            ActivityCarInfoSubmit.class));
                }
                break;

            case CarAction_findCar:
                dismissProgress();
                showToast(R.string.find_car_success);
                break;

            case CarAction_unlockCar:
                dismissProgress();
                showToast(R.string.unlock_car_success);
                break;

            case CarAction_lockCar:
                dismissProgress();
                showToast(R.string.lock_car_success);
                break;

            case CarAction_launchCar:
                dismissProgress();
                showToast(R.string.launch_success);
                break;

            case CarAction_flameoutCar:
                dismissProgress();
                showToast(R.string.flameout_success);
                break;

            // Route from the phone's location to the car's stored coordinates; both are read from
            // the action models when the location request succeeds.
            case LocationAction_location_for_navigate:
                dismissProgress();
                ActivityMapNavi.launch(getActivity(), mLocationAction.getLocation().getLatitude(),
                        mLocationAction.getLocation().getLongitude(), mCarAction.getCar().getLatitude(),
                        mCarAction.getCar().getLongitude());
                break;

            case CarAction_setRentStatus:
                dismissProgress();
                // The switch shows the car's state as the model holds it after the call, not the
                // value that was requested; with no car (logged out meanwhile) it stays off.
                if (mCarAction.getCar() != null && mCarAction.getCar().isRentable()) {
                    toggleButtonRent.setToggleOn();
                } else {
                    toggleButtonRent.setToggleOff();
                }
                break;

            // A passed car goes on to the rent request if its info is complete. A pending car only
            // gets a toast. Any other status is treated as rejected and opens the screen for
            // uploading verification data.
            case CarAction_queryVerifyStatus:
                Car car = mCarAction.getCar();
                if (car.isPassed()) {  // 检测通过
                    if (car.isRentInfoRight()) {
                        mCarAction.setRentStatus(true, Operation.CarAction_setRentStatus);  // 检测通过并且租车信息完整，才允许设置可租
                    } else {
                        dismissProgress();
                        ActivitySentRentInfo.launchActivityForRentable(getActivity());
                    }
                } else {
                    if (car.isPending()) {
                        dismissProgress();
                        showToast(R.string.car_is_authening_can_not_rent);
                    } else {  // 审核拒绝
                        dismissProgress();
                        startActivity(new Intent(getActivity(), ActivityUploadVerifyInfo.class));
                    }
                }
                break;

            case UserAction_logout:
                // After logout the previous car's address and rent info are cleared, the rent
                // switch is turned off and the cover goes back to the image used when no car is
                // shown.
                txtCurrentAddress.setText("");
                txtAddress1.setText("");
                txtAddress2.setText("");
                txtTime.setText("");
                toggleButtonRent.setToggleOff();
                imgCover.setImageResource(R.mipmap.bg_car_control);
                break;

            // Rent details changed, so refresh the rent fields and the switch from the model. The
            // current address is not geocoded again because the coordinates are not reread here.
            case CarAction_setRentInfo:
                Car updatedCar = mCarAction.getCar();
                txtAddress1.setText(updatedCar.getAddress());
                txtAddress2.setText(updatedCar.getAddress2());
                txtTime.setText(updatedCar.getTimeRentable(getActivity()));
                if (updatedCar.isRentable()) {
                    toggleButtonRent.setToggleOn();
                } else {
                    toggleButtonRent.setToggleOff();
                }
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {
        // Each operation here was started after showProgress, so its failure dismisses the
        // progress and shows the server's reason.
        switch (operation) {
            case UserAction_listMycar_for_control:
            case UserAction_listMycar_for_set_rent:
            case CarAction_findCar:
            case CarAction_unlockCar:
            case CarAction_lockCar:
            case CarAction_launchCar:
            case CarAction_flameoutCar:
            case LocationAction_location_for_navigate:
                dismissProgress();
                showToast(reason);
                break;

            // The toggle handler may have left the switch on while the request ran, so on failure
            // it is reset to the model's current rent state.
            case CarAction_setRentStatus:
                dismissProgress();
                if (mCarAction.getCar() != null && mCarAction.getCar().isRentable()) {
                    toggleButtonRent.setToggleOn();
                } else {
                    toggleButtonRent.setToggleOff();
                }
                showToast(reason);
                break;

            // A failed status query leaves the switch off, as the toggle handler set it before
            // querying.
            case CarAction_queryVerifyStatus:
                dismissProgress();
                showToast(reason);
                break;
        }
    }

}
