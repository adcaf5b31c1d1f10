/*
 * Collects three verification images (the owner's ID card, the car's driving licence and its
 * traffic insurance), uploads each one, then submits the car for verification. Tapping an empty
 * slot opens a camera-or-gallery dialog. The result comes back to onActivityResult under that
 * slot's request code, getUriPath turns it into a file path, and UploadAction uploads it tagged
 * with an Operation. The FileUploadListener callbacks route by that Operation to update the slot's
 * view and store the returned URL on the shared user or car object. Submit is only sent once all
 * three URLs are non-empty, and the callbacks are registered in onCreate and removed in onDestroy.
 */
package com.bravario.aircarowner.ui.car;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.customView.CautionDialog;
import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.FileUploadListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UploadAction;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.ui.other.ActivityPhotoView;
import com.bravario.aircarowner.ui.other.ActivityWebView;
import com.bravario.aircarowner.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ActivityUploadVerifyInfo extends BaseActivity implements View.OnClickListener, FileUploadListener {

    /**
     * One request code per slot, passed to both camera and gallery launches, so onActivityResult
     * routes a result by slot rather than by source.
     */
    private static final int REQUEST_CODE_USER_ID = 801;
    private static final int REQUEST_CODE_DRIVING_LICENSE = 802;
    private static final int REQUEST_CODE_TRAFFIC_INSURANCE = 803;

    private UserAction mUserAction;
    private CarAction mCarAction;
    private UploadAction mUploadAction;

    private ImageView imgIdCard, imgDrivingLicense, imgTrafficInsurance;
    private TextView txtIdCardProgress, txtDrivingLicenseProgress, txtTrafficInsuranceProgress;

    /**
     * Dialog labels come from a resource array; index 0 launches the camera and any other index
     * the gallery.
     */
    private String[] mWayChoosePicture;
    private static final String URI_PHOTO_CHOSEN = "uri_photo_chosen";
    /**
     * Holds the output uri of the last camera launch. It is the fallback in onActivityResult when
     * the result Intent carries no data, and is kept in the saved state for a recreated screen.
     */
    private Uri mUriPhotoChosen = null;
    /**
     * Car held by CarAction; it is re-read from CarAction after each upload so the submit checks
     * see the new URLs.
     */
    private Car mCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_verify_info);

        mUserAction = mAppModel.getUserAction();
        mCarAction = mAppModel.getCarAction();
        // Attaching registers this screen for CarAction callbacks, such as the submitVerify
        // result; onDestroy detaches both actions to keep the pairs balanced.
        mCarAction.attach(this);
        mCar = mCarAction.getCar();
        if (mCar == null) {
            // finish() only requests closing, so the rest of onCreate still runs; update() guards
            // its car reads for that case.
            finish();
        }
        mUploadAction = mAppModel.getUploadAction();
        mUploadAction.attach(this);

        mWayChoosePicture = getResources().getStringArray(R.array.items_select_picture);
        if (savedInstanceState != null) {
            // Restoring the camera output uri lets a result that arrives after the screen was
            // recreated still find the captured file.
            mUriPhotoChosen = savedInstanceState.getParcelable(URI_PHOTO_CHOSEN);
        }

        // initView must run first because update() loads images into the views it looks up.
        initView();
        update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(URI_PHOTO_CHOSEN, mUriPhotoChosen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUploadAction.detach(this);
        mCarAction.detach(this);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.car_verify);
        imgIdCard = findViewById(R.id.img_id_card);
        imgIdCard.setOnClickListener(this);
        txtIdCardProgress = findViewById(R.id.txt_id_card_progress);
        imgDrivingLicense = findViewById(R.id.img_driving_license);
        imgDrivingLicense.setOnClickListener(this);
        txtDrivingLicenseProgress = findViewById(R.id.txt_driving_license_progress);
        imgTrafficInsurance = findViewById(R.id.img_traffic_insurance);
        imgTrafficInsurance.setOnClickListener(this);
        txtTrafficInsuranceProgress = findViewById(R.id.txt_traffic_insurance_progress);
        findViewById(R.id.lyt_info_prompt).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private void update() {
        // The user's getId() value is treated as the ID-card image URL, and onSuccess stores the
        // uploaded URL there; empty means nothing is uploaded yet.
        if (!TextUtils.isEmpty(mUserAction.getUser().getId())) {
            ImageLoaderUtil.getInstance().displayImage(mUserAction.getUser().getId(), imgIdCard);
        }
        if (mCar != null) {
            if (!TextUtils.isEmpty(mCar.getDriving_license())) {
                ImageLoaderUtil.getInstance().displayImage(mCar.getDriving_license(), imgDrivingLicense);
            }
            if (!TextUtils.isEmpty(mCar.getInsurance())) {
                ImageLoaderUtil.getInstance().displayImage(mCar.getInsurance(), imgTrafficInsurance);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back:
                finish();
                break;

            case R.id.btn_submit: {
                // The checks run in a fixed order: ID, then licence, then insurance, and only the
                // first missing one is reported. For example, with the licence set but the ID
                // empty, only the ID toast appears.
                if (TextUtils.isEmpty(mUserAction.getUser().getId())) {
                    showToast(R.string.please_upload_id_front_first);
                } else if (TextUtils.isEmpty(mCar.getDriving_license())) {
                    showToast(R.string.please_upload_driving_license_first);
                } else if (TextUtils.isEmpty(mCar.getInsurance())) {
                    showToast(R.string.please_upload_traffic_insurance_first);
                } else {
                    // The progress indicator stays up until the CarAction_submitVerify branch of
                    // onSuccess or onFailure dismisses it.
                    showProgress("");
                    mCarAction.submitVerify(Operation.CarAction_submitVerify);
                }
            }
            break;
            case R.id.img_id_card: {
                // A slot that already has a URL opens the full-screen viewer, and the break inside
                // the if skips the picker dialog. The dialog is only reachable while the slot is
                // empty.
                if (!TextUtils.isEmpty(mUserAction.getUser().getId())) {
                    Intent intent = new Intent(this, ActivityPhotoView.class);
                    intent.putExtra("url", mUserAction.getUser().getId());
                    startActivity(intent);
                    break;
                }
                new CautionDialog(ActivityUploadVerifyInfo.this, Arrays.asList(mWayChoosePicture),
                        new CautionDialog.DialogMultiItemOnClickListener() {
                            @Override
                            public void onDialogItemSelect(int itemIndex) {
                                // Clearing the uri first means a gallery pick never falls back to
                                // an earlier camera file, and a cancelled pick never deletes one.
                                mUriPhotoChosen = null;
                                if (itemIndex == 0) {
                                    photoFromCamera(REQUEST_CODE_USER_ID);
                                } else {
                                    photoFromGallery(REQUEST_CODE_USER_ID);
                                }
                            }
                        }).show();
            }
            break;

            case R.id.img_driving_license: {
                if (!TextUtils.isEmpty(mCar.getDriving_license())) {
                    Intent intent = new Intent(this, ActivityPhotoView.class);
                    intent.putExtra("url", mCar.getDriving_license());
                    startActivity(intent);
                    break;
                }
                new CautionDialog(ActivityUploadVerifyInfo.this, Arrays.asList(mWayChoosePicture),
                        new CautionDialog.DialogMultiItemOnClickListener() {
                            @Override
                            public void onDialogItemSelect(int itemIndex) {
                                mUriPhotoChosen = null;
                                if (itemIndex == 0) {
                                    photoFromCamera(REQUEST_CODE_DRIVING_LICENSE);
                                } else {
                                    photoFromGallery(REQUEST_CODE_DRIVING_LICENSE);
                                }
                            }
                        }).show();
            }
            break;

            case R.id.img_traffic_insurance: {
                if (!TextUtils.isEmpty(mCar.getInsurance())) {
                    Intent intent = new Intent(this, ActivityPhotoView.class);
                    intent.putExtra("url", mCar.getInsurance());
                    startActivity(intent);
                    break;
                }
                new CautionDialog(ActivityUploadVerifyInfo.this, Arrays.asList(mWayChoosePicture),
                        new CautionDialog.DialogMultiItemOnClickListener() {
                            @Override
                            public void onDialogItemSelect(int itemIndex) {
                                mUriPhotoChosen = null;
                                if (itemIndex == 0) {
                                    photoFromCamera(REQUEST_CODE_TRAFFIC_INSURANCE);
                                } else {
                                    photoFromGallery(REQUEST_CODE_TRAFFIC_INSURANCE);
                                }
                            }
                        }).show();
            }
            break;
            case R.id.lyt_info_prompt:
                // Opens a web page describing the required documents, titled from a string
                // resource.
                ActivityWebView.launchMe(this, getString(R.string.data_upload_desc),
                        "http://www.rental.example/app/userprotocal.html");
                break;
        }
    }

    /**
     * Creates an empty MediaStore image row whose name is a 14-digit timestamp from year to
     * second, then hands its uri to the camera as the output target. The camera app writes the
     * JPEG into that row.
     */
    private void photoFromCamera(int requestCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = dateFormat.format(date);
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, requestCode);
            // The uri is stored only after the launch call returns, so any exception leaves the
            // field at the null set by the dialog.
            mUriPhotoChosen = uri;
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.open_camera_error);
        }
    }

    /**
     * Asks for any image through ACTION_PICK. The chosen item's uri comes back in the result
     * Intent's data, which onActivityResult checks before the camera fallback.
     */
    private void photoFromGallery(int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast(R.string.open_photo_album_error);
        }
    }

    /**
     * Resolves a uri to a file path. A missing scheme or the file scheme yields uri.getPath(). A
     * content uri yields the DATA column of the first row returned by the resolver. Any other
     * scheme, an empty cursor, a missing column or a null uri yields null, which callers treat as
     * "nothing to upload".
     */
    private String getUriPath(Uri uri) {
        String imagePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                imagePath = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                imagePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex returns -1 when the provider does not expose the DATA
                        // column.
                        if (columnIndex > -1) {
                            imagePath = cursor.getString(columnIndex);
                        }
                    }
                    // Closed whether or not a row was found, so the cursor never outlives this
                    // call.
                    cursor.close();
                }
            }
        }
        return imagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here. A cancelled camera leaves its empty image row, which is
        // deleted; mUriPhotoChosen is reset on the next dialog choice.
        if (resultCode != RESULT_OK) {
            // Removes the empty row inserted by photoFromCamera so a cancelled shot leaves no
            // blank image in the gallery.
            if (mUriPhotoChosen != null) {
                getContentResolver().delete(mUriPhotoChosen, null, null);
            }
            return;
        }
        String imagePath = null;
        // Gallery picks return the image in data; camera shots fall back to the uri passed as output
        switch (requestCode) {
            case REQUEST_CODE_USER_ID:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    imagePath = getUriPath(uri);
                } else if (mUriPhotoChosen != null) {
                    imagePath = getUriPath(mUriPhotoChosen);
                }
                // A null path skips the upload and leaves the slot's view unchanged.
                if (imagePath != null) {
                    imgIdCard.setImageResource(R.mipmap.bg_pic_uploading);
                    // Shows the uploading placeholder and resets the label to 0 percent;
                    // onProgress then overwrites the same label as the upload advances.
                    txtIdCardProgress.setText(String.format(getString(R.string.uploading_int_percent), 0));
                    mUploadAction.uploadUserId(imagePath, Operation.UploadAction_uploadUserId);
                }
                break;
            case REQUEST_CODE_DRIVING_LICENSE:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    imagePath = getUriPath(uri);
                } else if (mUriPhotoChosen != null) {
                    imagePath = getUriPath(mUriPhotoChosen);
                }
                if (imagePath != null) {
                    imgDrivingLicense.setImageResource(R.mipmap.bg_pic_uploading);
                    txtDrivingLicenseProgress.setText(String.format(getString(R.string.uploading_int_percent), 0));
                    // The licence and insurance uploads also pass the car number, while the ID
                    // upload sends only the path.
                    mUploadAction.uploadDrivingLicense(mCar.getCar_no(), imagePath,
                            Operation.UploadAction_uploadDrivingLicense);
                }
                break;
            case REQUEST_CODE_TRAFFIC_INSURANCE:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    imagePath = getUriPath(uri);
                } else if (mUriPhotoChosen != null) {
                    imagePath = getUriPath(mUriPhotoChosen);
                }
                if (imagePath != null) {
                    imgTrafficInsurance.setImageResource(R.mipmap.bg_pic_uploading);
                    txtTrafficInsuranceProgress.setText(String.format(getString(R.string.uploading_int_percent), 0));
                    mUploadAction.uploadTrafficInsurance(mCar.getCar_no(), imagePath,
                            Operation.UploadAction_uploadTrafficInsurance);
                }
                break;
        }
    }

    @Override
    public void onProgress(int percent, Operation operation) {
        // Each upload updates only its own slot's label, and operations not listed here, including
        // submitVerify, are ignored.
        switch (operation) {
            case UploadAction_uploadUserId:
                txtIdCardProgress.setText(String.format(getString(R.string.uploading_int_percent), percent));
                break;
            case UploadAction_uploadDrivingLicense:
                txtDrivingLicenseProgress.setText(
                        String.format(getString(R.string.uploading_int_percent), percent));
                break;
            case UploadAction_uploadTrafficInsurance:
                txtTrafficInsuranceProgress.setText(
                        String.format(getString(R.string.uploading_int_percent), percent));
                break;
        }
    }

    @Override
    public void onSuccess(Operation operation, int rspCode) {
        switch (operation) {
            case UploadAction_uploadUserId:
                // The uploaded image's URL is read from UploadAction and saved on the shared user
                // object, so the submit check and the slot's tap handler see it at once.
                String idFrontUrl = mUploadAction.getUrl();
                mUserAction.getUser().setId(idFrontUrl);

                ImageLoaderUtil.getInstance().displayImage(idFrontUrl, imgIdCard);
                txtIdCardProgress.setText("");
                break;
            case UploadAction_uploadDrivingLicense:
                String drivingLicense = mUploadAction.getUrl();

                // Writing through mCarAction.getCar() and then reassigning mCar keeps the local
                // reference and CarAction's car the same for the later submit checks.
                mCarAction.getCar().setDriving_license(drivingLicense);
                mCar = mCarAction.getCar();

                ImageLoaderUtil.getInstance().displayImage(drivingLicense, imgDrivingLicense);
                txtDrivingLicenseProgress.setText("");
                break;
            case UploadAction_uploadTrafficInsurance:
                String insurance = mUploadAction.getUrl();
                mCarAction.getCar().setInsurance(insurance);
                mCar = mCarAction.getCar();

                ImageLoaderUtil.getInstance().displayImage(insurance, imgTrafficInsurance);
                txtTrafficInsuranceProgress.setText("");
                break;
            case CarAction_submitVerify:
                // A successful submit dismisses the progress indicator, confirms with a toast and
                // closes the screen.
                dismissProgress();
                showToast(R.string.info_submited_verify_and_wait);
                finish();
                break;
        }
    }

    @Override
    public void onFailure(Operation operation, int rspCode, String rspMsg) {
        switch (operation) {
            case UploadAction_uploadUserId:
                // On a failed upload the slot shows the placeholder, its label is cleared and the
                // server's message is shown; the stored URL is not touched, so the slot still
                // counts as empty if it was before.
                imgIdCard.setImageResource(R.mipmap.bg_pic_uploading);
                txtIdCardProgress.setText("");
                showToast(rspMsg);
                break;
            case UploadAction_uploadDrivingLicense:
                imgDrivingLicense.setImageResource(R.mipmap.bg_pic_uploading);
                txtDrivingLicenseProgress.setText("");
                showToast(rspMsg);
                break;
            case UploadAction_uploadTrafficInsurance:
                imgTrafficInsurance.setImageResource(R.mipmap.bg_pic_uploading);
                txtTrafficInsuranceProgress.setText("");
                showToast(rspMsg);
                break;
            case CarAction_submitVerify:
                // A failed submit only dismisses the progress indicator and shows the message,
                // leaving the screen open for another try.
                dismissProgress();
                showToast(rspMsg);
                break;
        }
    }
}
