/*
 * Main screen with a bottom bar of four tabs that swap fragments inside one content container.
 * Each show method marks its own tab selected and the rest unselected, then hides every tab
 * fragment that already exists. It creates and adds its own fragment on first use and shows it, so
 * fragments are built lazily and kept alive while hidden. The Mine tab hosts either the personal
 * center or the login fragment, chosen from the login state on click and switched again by the
 * login, registration and logout callbacks. The back key needs two presses within two seconds to
 * close the screen.
 */
package com.bravario.aircarowner.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.ui.control.FragmentControl;
import com.bravario.aircarowner.ui.data.FragmentData;
import com.bravario.aircarowner.ui.detection.FragmentDetection;
import com.bravario.aircarowner.ui.personal.FragmentLogin;
import com.bravario.aircarowner.ui.personal.FragmentPersonalCenter;

public class ActivityMain extends BaseActivity implements View.OnClickListener, ActionListener {
    /**
     * Tab fragments are null until first shown or recovered by tag in onCreate; the show methods
     * test each for null before hiding it.
     */
    private FragmentControl mFragmentControl;
    private FragmentManager fragmentManager;
    /**
     * True from a first back press until the timer runnable clears it or a second press finishes
     * the screen.
     */
    private boolean mReadyToExit;
    private Handler mHandler;
    private LinearLayout lytControl;
    private LinearLayout lytDetection;
    private LinearLayout lytData;
    private LinearLayout lytMine;
    private UserAction mUserAction;
    private FragmentDetection mFragmentDetection;
    private FragmentData mFragmentData;
    private FragmentPersonalCenter mFragmentPersonalCenter;
    private FragmentLogin mFragmentLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getSupportFragmentManager();
        mReadyToExit = false;
        mHandler = new Handler();
        mUserAction = mAppModel.getUserAction();
        // Registered here and detached in onDestroy, so onSuccess hears login, registration and
        // logout while this screen exists.
        mUserAction.attach(this);

        // Views must be bound before showFragmentControl, which sets their selected state.
        initView();

        // After a recreation the system has restored the tab fragments: take them back, so that
        // none is added a second time.
        mFragmentControl = (FragmentControl) fragmentManager.findFragmentByTag(FragmentControl.class.getName());
        mFragmentDetection = (FragmentDetection) fragmentManager.findFragmentByTag(FragmentDetection.class.getName());
        mFragmentData = (FragmentData) fragmentManager.findFragmentByTag(FragmentData.class.getName());
        mFragmentPersonalCenter = (FragmentPersonalCenter) fragmentManager.findFragmentByTag(FragmentPersonalCenter.class.getName());
        mFragmentLogin = (FragmentLogin) fragmentManager.findFragmentByTag(FragmentLogin.class.getName());

        // Runs on every creation, so after a recreation the Control tab is shown whichever tab was
        // active before.
        showFragmentControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserAction.detach(this);
    }

    private void initView() {
        lytControl = findViewById(R.id.lyt_control);
        lytControl.setOnClickListener(this);
        lytDetection = findViewById(R.id.lyt_detection);
        lytDetection.setOnClickListener(this);
        lytData = findViewById(R.id.lyt_data);
        lytData.setOnClickListener(this);
        lytMine = findViewById(R.id.lyt_mine);
        lytMine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_control:
                // Tapping the tab that is already selected does nothing, so no extra transaction
                // or back-stack entry is made.
                if (!lytControl.isSelected()) {
                    showFragmentControl();
                }
                break;
            case R.id.lyt_detection:
                if (!lytDetection.isSelected()) {
                    showFragmentDetection();
                }
                break;
            case R.id.lyt_data:
                if (!lytData.isSelected()) {
                    showFragmentData();
                }
                break;
            case R.id.lyt_mine:
                if (!lytMine.isSelected()) {
                    // The Mine tab picks its fragment from the login state at tap time.
                    if (mUserAction.isLogin()) {
                        showFragmentPersonalCenter();
                    } else {
                        showFragmentLogin();
                    }
                }
                break;
        }
    }

    private void showFragmentControl() {
        lytControl.setSelected(true);
        lytDetection.setSelected(false);
        lytData.setSelected(false);
        lytMine.setSelected(false);

        // The hides, the optional add and the show go into one transaction, so the switch is
        // applied together.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mFragmentDetection != null) {
            ft.hide(mFragmentDetection);
        }
        if (mFragmentData != null) {
            ft.hide(mFragmentData);
        }
        if (mFragmentPersonalCenter != null) {
            ft.hide(mFragmentPersonalCenter);
        }
        if (mFragmentLogin != null) {
            ft.hide(mFragmentLogin);
        }
        if (mFragmentControl == null) {
            mFragmentControl = new FragmentControl();
            // The class-name tag is what onCreate looks up after a recreation to get this instance
            // back.
            ft.add(R.id.lyt_content, mFragmentControl, FragmentControl.class.getName());
        }
        ft.show(mFragmentControl);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved; such a change may be lost if the activity is then recreated.
        ft.commitAllowingStateLoss();
    }

    private void showFragmentDetection() {
        lytControl.setSelected(false);
        lytDetection.setSelected(true);
        lytData.setSelected(false);
        lytMine.setSelected(false);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mFragmentControl != null) {
            ft.hide(mFragmentControl);
        }
        if (mFragmentData != null) {
            ft.hide(mFragmentData);
        }
        if (mFragmentPersonalCenter != null) {
            ft.hide(mFragmentPersonalCenter);
        }
        if (mFragmentLogin != null) {
            ft.hide(mFragmentLogin);
        }
        if (mFragmentDetection == null) {
            mFragmentDetection = new FragmentDetection();
            ft.add(R.id.lyt_content, mFragmentDetection, FragmentDetection.class.getName());
        }
        ft.show(mFragmentDetection);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void showFragmentData() {
        lytControl.setSelected(false);
        lytDetection.setSelected(false);
        lytData.setSelected(true);
        lytMine.setSelected(false);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mFragmentControl != null) {
            ft.hide(mFragmentControl);
        }
        if (mFragmentDetection != null) {
            ft.hide(mFragmentDetection);
        }
        if (mFragmentPersonalCenter != null) {
            ft.hide(mFragmentPersonalCenter);
        }
        if (mFragmentLogin != null) {
            ft.hide(mFragmentLogin);
        }
        if (mFragmentData == null) {
            mFragmentData = new FragmentData();
            ft.add(R.id.lyt_content, mFragmentData, FragmentData.class.getName());
        }
        ft.show(mFragmentData);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void showFragmentPersonalCenter() {
        lytControl.setSelected(false);
        lytDetection.setSelected(false);
        lytData.setSelected(false);
        lytMine.setSelected(true);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mFragmentControl != null) {
            ft.hide(mFragmentControl);
        }
        if (mFragmentDetection != null) {
            ft.hide(mFragmentDetection);
        }
        if (mFragmentData != null) {
            ft.hide(mFragmentData);
        }
        if (mFragmentLogin != null) {
            ft.hide(mFragmentLogin);
        }
        if (mFragmentPersonalCenter == null) {
            mFragmentPersonalCenter = new FragmentPersonalCenter();
            ft.add(R.id.lyt_content, mFragmentPersonalCenter, FragmentPersonalCenter.class.getName());
        }
        ft.show(mFragmentPersonalCenter);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void showFragmentLogin() {
        lytControl.setSelected(false);
        lytDetection.setSelected(false);
        lytData.setSelected(false);
        // Login also marks the Mine tab, since it stands in for the personal center while logged
        // out.
        lytMine.setSelected(true);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mFragmentControl != null) {
            ft.hide(mFragmentControl);
        }
        if (mFragmentDetection != null) {
            ft.hide(mFragmentDetection);
        }
        if (mFragmentData != null) {
            ft.hide(mFragmentData);
        }
        if (mFragmentPersonalCenter != null) {
            ft.hide(mFragmentPersonalCenter);
        }
        if (mFragmentLogin == null) {
            mFragmentLogin = new FragmentLogin();
            ft.add(R.id.lyt_content, mFragmentLogin, FragmentLogin.class.getName());
        }
        ft.show(mFragmentLogin);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Posted on the first back press; after 2000 ms it clears the flag, so a later press starts
     * over.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mReadyToExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here in both branches, so this method never passes it to the
        // superclass; every other key goes to the superclass.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mReadyToExit) {
                // 第一次按下返回键
                mReadyToExit = true;
                showToast(R.string.press_again_to_exist);
                // Example: a press at 0 ms and another at 1500 ms closes the screen; if the second
                // press comes at 2500 ms, the flag is already cleared and the toast shows again.
                mHandler.postDelayed(runnable, 2000);
            } else {
                // 第二次按返回键
                mHandler.removeCallbacks(runnable);
                // The pending runnable was removed just before this, so it cannot reset the flag
                // after the screen finishes.
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case UserAction_login:
            case UserAction_register:
                // Swaps the Mine content only while that tab is selected; otherwise the next Mine
                // tap picks the right fragment from isLogin.
                if (lytMine.isSelected()) {
                    showFragmentPersonalCenter();
                }
                break;
            case UserAction_logout:
                if (lytMine.isSelected()) {
                    showFragmentLogin();
                }
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {

    }
}
