/*
 * Detection tab fragment that attaches to the shared UserAction while its view exists and mirrors
 * login state and the car list in two views: the not-logged-in panel and the car name label.
 * onCreateView sets both once from the current state. From then on onSuccess updates them as
 * login, registration, logout and car-list operations complete. The detect entry and the login
 * button both route a logged-out user to the login screen.
 */
package com.bravario.aircarowner.ui.detection;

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
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseFragment;
import com.bravario.aircarowner.ui.personal.ActivityLogin;

import java.util.List;

/**
 * Detection tab. Shows a login prompt while logged out and the first car's name once the car list
 * is known, and the callbacks below keep both in step with login or registration, logout and list
 * reloads.
 */
public class FragmentDetection extends BaseFragment implements View.OnClickListener, ActionListener {
    private ImageView imgDetect;
    private TextView txtStartDetect;
    private TextView txtPoint;
    private ImageView imgCar;
    private ImageView imgScan;
    private LinearLayout lytNotLogin;
    private UserAction mUserAction;
    private TextView txtCar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detection, container, false);

        mUserAction = mAppModel.getUserAction();
        mUserAction.attach(this);

        rootView.findViewById(R.id.lyt_detect).setOnClickListener(this);
        imgDetect = rootView.findViewById(R.id.img_detect);
        txtStartDetect = rootView.findViewById(R.id.txt_start_detect);
        txtPoint = rootView.findViewById(R.id.txt_point);
        imgCar = rootView.findViewById(R.id.img_car);
        imgScan = rootView.findViewById(R.id.img_scan);
        lytNotLogin = rootView.findViewById(R.id.lyt_not_login);
        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
        txtCar = rootView.findViewById(R.id.txt_car_name);

        // Only hides the panel; when logged out it keeps whatever visibility the layout gives it.
        if (mUserAction.isLogin()) {
            lytNotLogin.setVisibility(View.GONE);
        }

        // The car list is read only once it has been loaded; otherwise the label waits for a list
        // operation in onSuccess.
        if (mUserAction.isMyCarLoaded()) {
            List<Car> cars = mUserAction.getCarList();
            if (cars.size() > 0) {
                // Brand and model are joined with no separator, so brand "A" and model "B" show as
                // "AB"; an empty list leaves the label as it is.
                txtCar.setText(cars.get(0).getBrand() + cars.get(0).getModel());
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attach in onCreateView so the listener is removed together with the views
        // it updates.
        mUserAction.detach(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(getActivity(), ActivityLogin.class));
                break;
            case R.id.lyt_detect:
                if (mUserAction.isLogin()) {
                    showToast(R.string.function_is_developing);
                } else {
                    startActivity(new Intent(getActivity(), ActivityLogin.class));
                }
                break;
        }
    }

    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case UserAction_login:
            case UserAction_register:
                // Login and registration are handled alike: the prompt is hidden and the car label
                // shown, with its text coming from the car-list handling below.
                lytNotLogin.setVisibility(View.GONE);
                txtCar.setVisibility(View.VISIBLE);
                break;
            case UserAction_logout:
                lytNotLogin.setVisibility(View.VISIBLE);
                txtCar.setVisibility(View.GONE);
                // Clearing the text as well as hiding it keeps a previous user's car from
                // reappearing after the next login until a new list loads.
                txtCar.setText("");
                break;
            case UserAction_listMycar:
            case UserAction_listMycar_for_control:
                // Both list operations update the label the same way; with an empty list the
                // previous text stays.
                List<Car> cars = mUserAction.getCarList();
                if (cars.size() > 0) {
                    txtCar.setText(cars.get(0).getBrand() + cars.get(0).getModel());
                }
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {

    }
}
