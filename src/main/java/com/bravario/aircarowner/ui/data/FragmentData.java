/*
 * Data tab fragment that takes the shared UserAction from the app model when its view is built,
 * attaches itself as a listener and detaches in onDestroyView, so the registration lasts as long
 * as the view. Clicks on the two entries read the login state at click time rather than caching
 * it. The car computer entry is only marked selected and gets no click handler.
 */
package com.bravario.aircarowner.ui.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseFragment;
import com.bravario.aircarowner.ui.personal.ActivityLogin;

/**
 * Data tab. Both entries send a logged-out user to the login screen; a logged-in user gets the
 * statistic analysis screen or, for driving behavior, a toast.
 */
public class FragmentData extends BaseFragment implements View.OnClickListener, ActionListener {
    private UserAction mUserAction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data, container, false);

        // Registers for user-action callbacks until onDestroyView. onSuccess and onFailure below
        // take no action on them.
        mUserAction = mAppModel.getUserAction();
        mUserAction.attach(this);

        // Marks the car computer entry as the highlighted item; it has no listener, so tapping it
        // does nothing.
        rootView.findViewById(R.id.lyt_car_computer).setSelected(true);
        rootView.findViewById(R.id.lyt_statistic_analysis).setOnClickListener(this);
        rootView.findViewById(R.id.lyt_driving_behavior).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attach in onCreateView; without it this fragment would stay registered
        // after its view is gone.
        mUserAction.detach(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_statistic_analysis:
                // Login is checked on every click, so a login finished elsewhere takes effect on
                // the next tap with no callback needed here.
                if (mUserAction.isLogin()) {
                    startActivity(new Intent(getActivity(), ActivityStatisticAnalysis.class));
                } else {
                    startActivity(new Intent(getActivity(), ActivityLogin.class));
                }
                break;
            case R.id.lyt_driving_behavior:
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

    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {

    }
}
