/*
 * Edits the rental settings of the car held by CarAction: start and end time, a no-end-limit flag,
 * the address, and a parking-lot detail text. The screen is filled from the car on creation. Times
 * come from two dialogs that call back into onTimeSelected with a tag. The address comes from
 * ActivityRentAddressSet through onActivityResult. Submit checks the input and calls setRentInfo.
 * The outcome comes back through onSuccess or onFailure, because the activity attaches itself to
 * CarAction in onCreate and detaches in onDestroy.
 */
package com.bravario.aircarowner.ui.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.customView.RentCarEndTimeDialog;
import com.bravario.aircarowner.customView.TimeDialog;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.util.TimeUtil;

import java.util.Calendar;

public class ActivitySentRentInfo extends BaseActivity implements View.OnClickListener, ActionListener,
        TimeDialog.OnTimePopupWindowListener, RentCarEndTimeDialog.OnTimePopupWindowListener {
    /**
     * Tags given to the time dialogs and returned in onTimeSelected, so one callback can handle
     * both pickers.
     */
    public static final int TAG_START_TIME = 1;
    public static final int TAG_END_TIME = 2;

    private CarAction mCarAction;

    private TextView txtStartTime, txtEndTime, txtRentAddress;
    private EditText editParkLot;

    private boolean mTimeNoLimit;
    private String mStartTime, mEndTime, mAddress, mParkLot;
    /**
     * Set only from an address result, so they stay 0.0 unless the user picks an address on this
     * screen.
     */
    private double mLongitude, mLatitude;

    public static final int CATEGORY_RENTABLE = 1;
    public static final int CATEGORY_KEEP_STATE = 2;

    /**
     * Intent extra that holds CATEGORY_RENTABLE or CATEGORY_KEEP_STATE. It decides the rentable
     * flag sent on submit.
     */
    public static final String CATEGORY = "category";
    private int mActivityCategory;

    public static final int REQUEST_CODE_ADDRESS = 1559;

    /**
     * Extra keys that ActivityRentAddressSet writes and onActivityResult reads.
     */
    public static final String ADDRESS = "address";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_rent_info);

        mCarAction = mAppModel.getCarAction();
        mCarAction.attach(this);

        // An intent with no category is treated as CATEGORY_KEEP_STATE.
        mActivityCategory = getIntent().getIntExtra(CATEGORY, CATEGORY_KEEP_STATE);
        initView();
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCarAction.detach(this);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.rent_set);
        findViewById(R.id.lyt_start_time).setOnClickListener(this);
        txtStartTime = findViewById(R.id.txt_start_time);
        findViewById(R.id.lyt_end_time).setOnClickListener(this);
        txtEndTime = findViewById(R.id.txt_end_time);
        findViewById(R.id.lyt_rent_address).setOnClickListener(this);
        txtRentAddress = findViewById(R.id.txt_rent_address);
        editParkLot = findViewById(R.id.edit_park_lot);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * Copies the car's saved settings into the fields and shows them. If there is no car, the
     * activity finishes.
     */
    private void update() {
        Car car = mCarAction.getCar();
        if (car != null) {
            mTimeNoLimit = car.isTimeNoLimit();
            mStartTime = car.getAvail_time_from();
            mEndTime = car.getAvail_time_to();
            mAddress = car.getAddress();
            mParkLot = car.getAddress2();
        } else {
            finish();
        }
        // With no saved start time, the start defaults to now.
        if (TextUtils.isEmpty(mStartTime)) {
            mStartTime = TimeUtil.stringFrom(Calendar.getInstance());
        }
        txtStartTime.setText(TimeUtil.monthDayTimeOf(mStartTime));
        if (mTimeNoLimit) {
            txtEndTime.setText(R.string.no_limit);
        } else if (!TextUtils.isEmpty(mEndTime)){
            txtEndTime.setText(TimeUtil.monthDayTimeOf(mEndTime));
        }
        if (!TextUtils.isEmpty(mAddress)) {
            txtRentAddress.setText(mAddress);
        }
        editParkLot.setText(mParkLot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back:
                finish();
                break;

            case R.id.btn_submit:
                boolean parkLotValid = true;
                mParkLot = editParkLot.getText().toString();
                // The end time is parsed even when there is no limit. It is only checked when
                // mTimeNoLimit is false, and it must be later than now.
                Calendar calendarEndTime = TimeUtil.calendarFrom(mEndTime);
                Calendar calendarNow = Calendar.getInstance();
                boolean isEndTimeRight = calendarNow.before(calendarEndTime);

                if (!mTimeNoLimit && !isEndTimeRight) {
                    Toast.makeText(this, R.string.please_select_correct_end_time, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mAddress)) {
                    Toast.makeText(this, R.string.please_input_rent_car_address, Toast.LENGTH_SHORT).show();
                } else {
                    // The parking-lot detail needs at least five characters, for example "B2-1" is
                    // refused and "B2-12" is accepted. The field gets focus so the user can fix
                    // it.
                    if (mParkLot == null || mParkLot.length() < 5) {
                        parkLotValid = false;
                        editParkLot.requestFocus();
                        Toast.makeText(this, R.string.detail_park_lot_can_not_less_than_five, Toast.LENGTH_SHORT).show();
                    }
                    if (parkLotValid) {
                        showProgress("");
                        boolean rentStatus = true;
                        // The rentable entry always marks the car rentable; the keep-state entry
                        // sends the car's current rentable flag unchanged.
                        if (mActivityCategory == CATEGORY_RENTABLE) {
                            rentStatus = true;
                        } else {
                            rentStatus = mCarAction.getCar().isRentable();
                        }
                        mCarAction.setRentInfo(mStartTime, mEndTime, mTimeNoLimit, mAddress, mLatitude, mLongitude, mParkLot,
                                rentStatus, Operation.CarAction_setRentInfo);
                    }
                }
                break;

            case R.id.lyt_start_time:
                calendarNow = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();
                // The start can be chosen from now up to seven days ahead.
                calendarEnd.add(Calendar.DAY_OF_MONTH, 7);
                new TimeDialog(this, getString(R.string.start_time), calendarNow, 0, 0, 23, 59, calendarNow,
                        calendarEnd, this, TAG_START_TIME, true).show();
                break;

            case R.id.lyt_end_time:
                calendarNow = Calendar.getInstance();
                Calendar calendarStart = TimeUtil.calendarFrom(mStartTime);
                // The earliest end is 30 minutes after the current start; for example a 10:00
                // start allows ends from 10:30, and the latest end is six months from now.
                calendarStart.add(Calendar.MINUTE, 30);
                calendarEnd = Calendar.getInstance();
                calendarEnd.add(Calendar.MONTH, 6);

                new RentCarEndTimeDialog(this, getString(R.string.end_time), calendarNow, 0, 0, 23, 59, calendarStart,
                        calendarEnd, this, TAG_END_TIME, true).show();
                break;

            case R.id.lyt_rent_address:
                // The answer comes back in onActivityResult with REQUEST_CODE_ADDRESS.
                startActivityForResult(new Intent(this, ActivityRentAddressSet.class), REQUEST_CODE_ADDRESS);
                break;
        }
    }

    @Override
    public void onTimeSelected(Calendar cal, int tag) {
        switch (tag) {
            case TAG_START_TIME:
                String tempStartTime = TimeUtil.stringFrom(cal);
                // With no end limit, any start is accepted; otherwise a new start is checked
                // against the end time.
                if (mTimeNoLimit) {
                    mStartTime = tempStartTime;
                    txtStartTime.setText(TimeUtil.monthDayTimeOf(mStartTime));
                } else if (!tempStartTime.equals(mStartTime)) {
                    if (!TextUtils.isEmpty(mEndTime)) {
                        // A start that leaves less than 30 minutes before the end is refused and
                        // the old start is kept; with the end at 12:00, a new start of 11:45 is
                        // rejected.
                        if (TimeUtil.minuteDifference(tempStartTime,mEndTime) < 30) {
                            Toast.makeText(this, R.string.rent_time_should_not_less_than_half_hour, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mStartTime = tempStartTime;
                        txtStartTime.setText(TimeUtil.monthDayTimeOf(mStartTime));
                    } else {
                        mStartTime = tempStartTime;
                        txtStartTime.setText(TimeUtil.monthDayTimeOf(mStartTime));
                    }
                }
                break;

            case TAG_END_TIME:
                // a null calendar means no end time limit
                if (cal == null) {
                    mTimeNoLimit = true;
                    txtEndTime.setText(R.string.no_limit);
                } else {
                    // Choosing a real end time turns off the no-limit flag. Choosing no limit
                    // keeps the old mEndTime, which is still sent on submit.
                    mTimeNoLimit = false;
                    mEndTime = TimeUtil.stringFrom(cal);
                    txtEndTime.setText(TimeUtil.monthDayTimeOf(mEndTime));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address screen sets this result code only when a place is chosen, so cancelling
        // leaves the previous address and coordinates.
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == ActivityRentAddressSet.RESULT_CODE_ADDRESS) {
            mAddress = data.getStringExtra(ADDRESS);
            if (!TextUtils.isEmpty(mAddress)) {
                txtRentAddress.setText(mAddress);
            }
            // A missing coordinate extra becomes 0.
            mLatitude = data.getDoubleExtra(LATITUDE, 0);
            mLongitude = data.getDoubleExtra(LONGITUDE, 0);
        }
    }

    @Override
    public void onSuccess(Operation operation, int statusCode) {
        switch (operation) {
            case CarAction_setRentInfo:
                // Closes the screen only after the server accepts the update.
                dismissProgress();
                showToast(R.string.car_rent_info_update_success);
                finish();
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {
        switch (operation) {
            case CarAction_setRentInfo:
                // On failure the screen stays open with the entered values and shows the reason.
                dismissProgress();
                Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Opens the screen so that submitting marks the car rentable.
     */
    public static void launchActivityForRentable(Context context) {
        Intent intent = new Intent(context, ActivitySentRentInfo.class);
        intent.putExtra(CATEGORY, CATEGORY_RENTABLE);
        context.startActivity(intent);
    }

    /**
     * Opens the screen so that submitting keeps the car's current rentable flag.
     */
    public static void launchActivityForKeepState(Context context) {
        Intent intent = new Intent(context, ActivitySentRentInfo.class);
        intent.putExtra(CATEGORY, CATEGORY_KEEP_STATE);
        context.startActivity(intent);
    }
}
