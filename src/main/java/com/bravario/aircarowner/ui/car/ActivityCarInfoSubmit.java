/*
 * Screen where an owner enters a car's details and activation code and submits them. Picker
 * dialogs fill in the plate prefix, brand and model, registration date, seat count and gearbox
 * type. Text fields supply the rest of the plate, the carriage number and the code. The next-step
 * button validates all of these in a fixed order, shows progress and hands the data to the user
 * action. That action's callbacks on this activity then either close the screen or show the
 * failure reason; the activity attaches as its listener in onCreate and detaches in onDestroy.
 */
package com.bravario.aircarowner.ui.car;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.customView.CarBrandModelDialog;
import com.bravario.aircarowner.customView.CautionDialog;
import com.bravario.aircarowner.customView.DateDialog;
import com.bravario.aircarowner.customView.MultiItemDialog;
import com.bravario.aircarowner.customView.PlateNumberDialog;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.ConfigAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.util.TimeUtil;

import java.util.Arrays;
import java.util.Calendar;

public class ActivityCarInfoSubmit extends BaseActivity implements View.OnClickListener, ActionListener {
    // Views

    private TextView txtPlateNumber;
    private TextView txtBrandModel;
    private TextView txtRegisterTime;
    private TextView txtCarriableSum;
    private TextView txtGearbox;
    /**
     * Holds the part of the plate after the prefix shown in txtPlateNumber; after trimming it must
     * be exactly five characters.
     */
    private EditText editPlateNumber;
    private EditText editCarriageNumber;
    private EditText editActivateCode;
    // Dialogs
    private PlateNumberDialog mPlateNumberDialog;
    /**
     * Each dialog is built on its first tap and then kept, so later taps reopen the same instance.
     */
    private CarBrandModelDialog mCarBrandModelDialog;
    private DateDialog mDateDialog;
    private MultiItemDialog mCarriablePersonDialog;
    private CautionDialog mGearboxDialog;

    // Data
    private ConfigAction mConfigAction;
    private String[] mCarriablePersonList;
    /**
     * Stays -1 until a seat option is picked, and then holds 2, 4, 5, 7 or 9; the submit step
     * treats -1 as missing.
     */
    private int mCarriablePersonSum;
    private UserAction mUserAction;
    private String[] mGearboxTypes;

    /**
     * Empty until a date is picked; the submit step rejects an empty value.
     */
    private String mRegisterTime;

    /**
     * Stays -1 until a gearbox is picked, and then holds the picked index plus one.
     */
    private int mGearBoxType;
    /**
     * Brand and model are set together by the brand dialog, and the submit step requires both to
     * be non-empty.
     */
    private String mBrand;
    private String mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info_submit);
        mConfigAction = mAppModel.getConfigAction();
        mCarriablePersonList = getResources().getStringArray(R.array.items_car_carriable);
        mCarriablePersonSum = -1;
        mUserAction = mAppModel.getUserAction();
        // Registering here is what routes the submit result into onSuccess and onFailure below; it
        // is paired with the detach in onDestroy.
        mUserAction.attach(this);

        mGearboxTypes = getResources().getStringArray(R.array.items_gearbox);
        mGearBoxType = -1;

        initView();
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserAction.detach(this);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.activate_car);

        txtPlateNumber = findViewById(R.id.txt_plate_number);
        txtPlateNumber.setOnClickListener(this);
        editPlateNumber = findViewById(R.id.edit_plate_number);
        findViewById(R.id.lyt_brand_model).setOnClickListener(this);
        txtBrandModel = findViewById(R.id.txt_brand_model);
        findViewById(R.id.lyt_register_time).setOnClickListener(this);
        txtRegisterTime = findViewById(R.id.txt_register_time);
        findViewById(R.id.lyt_carriable_sum).setOnClickListener(this);
        txtCarriableSum = findViewById(R.id.txt_carriable_sum);
        findViewById(R.id.lyt_gearbox).setOnClickListener(this);
        txtGearbox = findViewById(R.id.txt_gearbox);
        editCarriageNumber = findViewById(R.id.edit_carriage_number);
        editActivateCode = findViewById(R.id.edit_activate_code);
        findViewById(R.id.btn_next_step).setOnClickListener(this);
    }

    private void update() {
        // The prefix starts as a fixed province string plus "B". The plate dialog can replace it,
        // and on submit this text is put in front of the typed plate.
        txtPlateNumber.setText(getString(R.string.carno_prov_3) + "B");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_plate_number:
            if (mPlateNumberDialog == null) {
                mPlateNumberDialog = new PlateNumberDialog(this, getString(R.string.plate_number_select),
                        new PlateNumberDialog.OnCarNumberSelectedListener() {

                            @Override
                            public void onCarNumberSelected(String carNumber) {
                                txtPlateNumber.setText(carNumber);
                            }
                        });
            }
            mPlateNumberDialog.show();
            break;
        case R.id.lyt_brand_model:
            if (mCarBrandModelDialog == null) {
                // The brand list is read from the config action only once, when this dialog is
                // first built.
                mCarBrandModelDialog = new CarBrandModelDialog(this, getString(R.string.car_brand_model), mConfigAction
                        .getCarBrandModel().getBrand_list(),
                        new CarBrandModelDialog.OnCarBrandModelSelectListener() {

                            @Override
                            public void onCarBrandModelSelect(String brand, String model) {
                                mBrand = brand;
                                mModel = model;
                                txtBrandModel.setText(mBrand + " " + mModel);

                            }
                        });
            }
            mCarBrandModelDialog.show();
            break;
        case R.id.lyt_register_time:
            if (mDateDialog == null) {
                // The date picker starts at today's date.
                mDateDialog = new DateDialog(this, getString(R.string.register_time), Calendar.getInstance(),
                        20);
                mDateDialog.setDateSelectedListener(new DateDialog.OnDateDialogListener() {

                    @Override
                    public void onDateSelected(Calendar cal) {
                        // The picked date is stored as a string, and that same string is both
                        // shown and sent on submit.
                        mRegisterTime = TimeUtil.dateStringFrom(cal);
                        txtRegisterTime.setText(mRegisterTime);
                    }
                });

            }
            mDateDialog.show();
            break;
        case R.id.lyt_carriable_sum:
            if (mCarriablePersonDialog == null) {
                mCarriablePersonDialog = new MultiItemDialog(this, getString(R.string.carriable),
                        Arrays.asList(mCarriablePersonList), new MultiItemDialog.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(int index) {
                                txtCarriableSum.setText(mCarriablePersonList[index]);
                                // Maps the picked position to a seat count without looking at the
                                // label text. Index 0 gives 2, 1 gives 4, 2 gives 5, 3 gives 7,
                                // and any later index gives 9.
                                switch (index) {
                                case 0:
                                    mCarriablePersonSum = 2;
                                    break;
                                case 1:
                                    mCarriablePersonSum = 4;
                                    break;
                                case 2:
                                    mCarriablePersonSum = 5;
                                    break;
                                case 3:
                                    mCarriablePersonSum = 7;
                                    break;
                                default:
                                    mCarriablePersonSum = 9;
                                    break;
                                }
                            }
                        });
            }
            mCarriablePersonDialog.show();
            break;
        case R.id.lyt_gearbox:
            if (mGearboxDialog == null) {
                mGearboxDialog = new CautionDialog(this, Arrays.asList(mGearboxTypes),
                        new CautionDialog.DialogMultiItemOnClickListener() {

                            @Override
                            public void onDialogItemSelect(int itemIndex) {
                                txtGearbox.setText(mGearboxTypes[itemIndex]);
                                // Stored one-based, so picking the second entry (index 1) sends 2,
                                // which keeps it apart from the unpicked value -1.
                                mGearBoxType = itemIndex + 1;
                            }
                        });
            }
            mGearboxDialog.show();
            break;
        case R.id.btn_next_step:
            // All three typed fields are trimmed, so input made only of spaces counts as empty.
            String plateNumber = editPlateNumber.getText().toString();
            plateNumber = plateNumber.trim();
            String carriageNumber = editCarriageNumber.getText().toString();
            carriageNumber = carriageNumber.trim();
            String activateCode = editActivateCode.getText().toString();
            activateCode = activateCode.trim();

            // The checks run in this order, and the first one that fails shows its message and
            // stops the submit. Only the three typed fields get focus moved to them. For example,
            // typing " AB123 " passes the plate check, because trimming leaves five characters.
            if (plateNumber.length() != 5) {
                editPlateNumber.requestFocus();
                showToast(R.string.please_input_correct_plate_number);
                break;
            }
            if (TextUtils.isEmpty(mBrand) || TextUtils.isEmpty(mModel)) {
                showToast(R.string.please_choose_brand_and_model_first);
                break;
            }
            if (TextUtils.isEmpty(mRegisterTime)) {
                showToast(R.string.register_time_cant_be_empty);
                break;
            }
            if (mCarriablePersonSum == -1) {
                showToast(R.string.please_input_car_carriable_sum_first);
                break;
            }
            if (mGearBoxType == -1) {
                showToast(R.string.please_select_gearbox_type_first);
                break;
            }
            if (carriageNumber.isEmpty()) {
                editCarriageNumber.requestFocus();
                showToast(R.string.carriage_number_cant_be_empty);
                break;
            }
            if (activateCode.isEmpty()) {
                editActivateCode.requestFocus();
                showToast(R.string.activate_code_cant_be_empty);
                break;
            }
            // Dismissed by the submit callback, on both success and failure.
            showProgress("");
            String province = txtPlateNumber.getText().toString();
            // The prefix and the typed part are joined and the whole string is uppercased, so a
            // typed "ab123" is sent as the prefix followed by "AB123".
            plateNumber = (province + plateNumber).toUpperCase();
            // Sends every validated value. The Operation tag lets the callbacks tell this request
            // apart from other operations reported through the same action.
            mUserAction.submitCar(plateNumber, mBrand, mModel, mRegisterTime, mCarriablePersonSum, mGearBoxType,
                    carriageNumber, activateCode, Operation.UserAction_submitCar);
            break;
        case R.id.lyt_back:
            finish();
        }
    }

    @Override
    public void onSuccess(Operation operation, int statusCode) {
        // Only the submit operation is handled here; any other operation reported through the
        // action is ignored.
        switch (operation) {
        case UserAction_submitCar:
            dismissProgress();
            showToast(R.string.car_info_submitted);
            // After a successful submit the screen closes.
            finish();
            break;
        }
    }

    @Override
    public void onFailure(Operation operation, int statusCode, String reason) {
        switch (operation) {
        case UserAction_submitCar:
            dismissProgress();
            // Shows the reason passed in by the action and leaves the form filled in, so the user
            // can correct it and submit again.
            showToast(reason);
            break;
        }
    }
}
