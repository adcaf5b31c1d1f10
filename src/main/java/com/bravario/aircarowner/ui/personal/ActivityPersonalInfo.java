/*
 * Shows the logged-in user's profile and lets them change the portrait, gender and birthday. A new
 * portrait comes from the camera or the gallery and then passes through a crop activity that
 * writes into a MediaStore image row. The file path of that row is uploaded through UploadAction,
 * and the upload's progress, success and failure come back through the FileUploadListener
 * callbacks. Gender and birthday labels change at once and are sent through UserAction; onFailure
 * restores them from the cached User. The two photo Uris carry state between the separate activity
 * results, and both actions are attached in onCreate and detached in onDestroy.
 */
package com.bravario.aircarowner.ui.personal;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.User;
import com.bravario.aircarowner.customView.CautionDialog;
import com.bravario.aircarowner.customView.DateDialog;
import com.bravario.aircarowner.model.action.FileUploadListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UploadAction;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.util.ImageLoaderUtil;
import com.bravario.aircarowner.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityPersonalInfo extends BaseActivity implements View.OnClickListener, FileUploadListener {

	/**
	 * The three request codes let onActivityResult tell which step of the portrait flow has
	 * returned.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTOS = 901;// 拍照
	private static final int REQUEST_CODE_OPEN_PHOTO_ALBUM = 902;// 从相册选择
	private static final int REQUEST_CODE_CROP_PICTURE = 903;// 裁剪照片

	/**
	 * Set only after a camera launch succeeds and cleared each time a way is picked, so the
	 * gallery path leaves it null. On a camera result it is either cropped or deleted.
	 */
	private Uri mUriPhotoChosen = null;// 选择的照片
	/**
	 * Created on the first crop and reused for every later crop, so each crop overwrites the same
	 * image row.
	 */
	private Uri cropTempUri = null;// 裁剪照片保存的中转Uri
	// Both Uris are kept in the saved state, so a screen recreated while the camera or the crop is
	// open still finds the picture.
	private static final String URI_PHOTO_CHOSEN = "uri_photo_chosen";
	private static final String CROP_TEMP_URI = "crop_temp_uri";

	private ImageView imgPortrait;
	private TextView txtName;
	private TextView txtGender;
	private TextView txtBirthday;
	private TextView txtPhone;
	private CautionDialog mGenderSelectDialog;
	private DateDialog mDateDialog;
	private CautionDialog mGetPhotoWayDialog;// 选择拍照、相册方式

	private UserAction mUserAction;
	private UploadAction mUploadAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);

		// Attaching registers this screen for action callbacks; the matching detach calls in
		// onDestroy stop callbacks to a destroyed screen.
		mUserAction = mAppModel.getUserAction();
		mUserAction.attach(this);
		mUploadAction = mAppModel.getUploadAction();
		mUploadAction.attach(this);
		// The Uris are restored before any activity result can arrive, because onActivityResult
		// reads them.
		if (savedInstanceState != null) {
			mUriPhotoChosen = savedInstanceState.getParcelable(URI_PHOTO_CHOSEN);
			cropTempUri = savedInstanceState.getParcelable(CROP_TEMP_URI);
		}

		initView();
		// Labels are filled only when a user is logged in; otherwise the layout's own text stays.
		update();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(URI_PHOTO_CHOSEN, mUriPhotoChosen);
		outState.putParcelable(CROP_TEMP_URI, cropTempUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mUserAction.detach(this);
		mUploadAction.detach(this);
	}

	private void initView() {
		// 标题设置
		findViewById(R.id.lyt_back).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.personal_info);
		// 个人信息设置
		imgPortrait = findViewById(R.id.img_portrait);
		findViewById(R.id.lyt_change_portrait).setOnClickListener(this);// 修改头像
		txtName = findViewById(R.id.txt_name);
		findViewById(R.id.lyt_gender).setOnClickListener(this);// 性别
		txtGender = findViewById(R.id.txt_gender);
		findViewById(R.id.lyt_birthday).setOnClickListener(this);// 生日
		txtBirthday = findViewById(R.id.txt_birthday);
		txtPhone = findViewById(R.id.txt_phone);
	}

	private void update() {
		if (mUserAction.isLogin()) {
			User user = mUserAction.getUser();

			ImageLoaderUtil.getInstance().displayImage(user.getPortrait(), imgPortrait);
			txtName.setText(user.getReal_name());
			txtGender.setText(user.getSex());
			txtBirthday.setText(user.getAge());
			txtPhone.setText(user.getPhone());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lyt_back:
				finish();
				break;
			case R.id.lyt_change_portrait:
				// Each dialog is built on the first click and reused after that, so its listener
				// and item list are created once.
				if (mGetPhotoWayDialog == null) {
					List<String> items = new ArrayList<>();
					items.add(getString(R.string.take_photos));
					items.add(getString(R.string.choose_from_photo_album));
					mGetPhotoWayDialog = new CautionDialog(this, items, new CautionDialog.DialogMultiItemOnClickListener() {
						@Override
						public void onDialogItemSelect(int itemIndex) {
							// Clearing first means a camera launch that throws before it assigns
							// the Uri leaves nothing behind for onActivityResult to crop or
							// delete.
							mUriPhotoChosen = null;
							if (itemIndex == 0) {
								photoFromCamera();
							} else {
								photoFromGallery();
							}
						}
					});
				}
				mGetPhotoWayDialog.show();
				break;
			case R.id.lyt_gender:
				if (mGenderSelectDialog == null) {
					final List<String> items = new ArrayList<>();
					items.add(getString(R.string.man));
					items.add(getString(R.string.woman));
					mGenderSelectDialog = new CautionDialog(this, items, new CautionDialog.DialogMultiItemOnClickListener() {
						@Override
						public void onDialogItemSelect(int itemIndex) {
							// Index 0 is man and 1 is woman, matching the order of items. The
							// label changes before the server replies, and onFailure puts it back.
							String gender = items.get(itemIndex);
							txtGender.setText(gender);
							mUserAction.modifyGender(gender, Operation.UserAction_modifyGender);
						}
					});
				}
				mGenderSelectDialog.show();
				break;
			case R.id.lyt_birthday:
				if (mDateDialog == null) {
					mDateDialog = new DateDialog(this, getString(R.string.birthday), Calendar.getInstance(), 80);
					mDateDialog.setDateSelectedListener(new DateDialog.OnDateDialogListener() {
						@Override
						public void onDateSelected(Calendar cal) {
							// The label shows the new date before the server replies; onFailure
							// restores it from the user.
							String birthday = TimeUtil.dateStringFrom(cal);
							txtBirthday.setText(birthday);
							mUserAction.modifyBirthday(birthday, Operation.UserAction_modifyBirthday);
						}
					});
				}
				mDateDialog.show();
				break;
		}
	}

	private void photoFromCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Date date = new Date(System.currentTimeMillis());
			// The name is a timestamp to the second, so two photos taken within one second share a
			// display name.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = dateFormat.format(date);
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The insert reserves an empty JPEG row whose content Uri the camera writes into. An
			// exception from the insert or the launch falls into the catch and shows a toast.
			Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTOS);
			// Assigned only after startActivityForResult returns normally, so a failed launch
			// keeps it null.
			mUriPhotoChosen = imageUri;
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.open_camera_error);
		}
	}

	private void photoFromGallery() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, REQUEST_CODE_OPEN_PHOTO_ALBUM);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showToast(R.string.open_photo_album_error);
		}
	}

	//裁剪照片
	private void cropPicture(Uri uri) {
		if (cropTempUri == null) {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = dateFormat.format(date);
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			cropTempUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		// The crop extras ask for a square 1:1 area scaled to 300 by 300 pixels, saved as JPEG
		// into cropTempUri rather than returned as data in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropTempUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_CODE_CROP_PICTURE);
	}

	/**
	 * 通过Uri获得Path
	 *
	 * @param uri
	 * @return 返回null，表示获取出错
	 */
	private String getUriPath(Uri uri) {
		// A null or file scheme yields the Uri's own path. A content scheme yields the DATA column
		// of the first row. Any other scheme, an empty cursor or a missing column yields null.
		if (uri == null) return null;

		String path = null;
		String scheme = uri.getScheme();
		if (scheme == null) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] selectColumn = {MediaStore.Images.ImageColumns.DATA};
			Cursor cur = getContentResolver().query(uri, selectColumn, null, null, null);
			if (cur != null) {
				int index;
				if (cur.moveToFirst()) {
					// getColumnIndex returns -1 when the column is absent, so only an index above
					// -1 is read.
					if ((index = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA)) > -1) {
						path = cur.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cur.close();
			}
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera flow: an OK result crops mUriPhotoChosen, and an OK crop uploads the file behind
		// cropTempUri. Gallery flow: an OK result crops the picked Uri. A cancelled gallery pick
		// or crop does nothing.
		switch (requestCode) {
			case REQUEST_CODE_TAKE_PHOTOS:
				if (resultCode == RESULT_OK) {
					cropPicture(mUriPhotoChosen);
				} else if (mUriPhotoChosen != null) {
					// A cancelled camera leaves its empty image row behind.
					getContentResolver().delete(mUriPhotoChosen, null, null);
				}
				break;
			case REQUEST_CODE_OPEN_PHOTO_ALBUM:
				if (resultCode == RESULT_OK && data != null) {
					// data.getData() is the Uri of the picked image, which may be a content Uri.
					cropPicture(data.getData());
				}
				break;
			case REQUEST_CODE_CROP_PICTURE:
				if (resultCode == RESULT_OK) {
					String filepath = getUriPath(cropTempUri);
					// A null or empty path shows a toast and starts no upload.
					if (filepath == null || filepath.length() == 0) {
						showToast(R.string.get_picture_fail);
					} else {
						// The progress dialog stays until onSuccess or onFailure dismisses it;
						// onProgress only changes its message.
						showProgress(getString(R.string.uploading));
						mUploadAction.uploadUserPortrait(filepath, Operation.UploadAction_uploadUserPortrait);
					}
				}
				break;
		}
	}

	@Override
	public void onSuccess(Operation operation, int statusCode) {
		switch (operation) {
			case UploadAction_uploadUserPortrait:
				dismissProgress();
				// The URL is read only after success. Storing it on the cached user makes a later
				// update() show the new portrait too.
				String url = mUploadAction.getUrl();
				ImageLoaderUtil.getInstance().displayImage(url, imgPortrait);
				mUserAction.getUser().setPortrait(url);
				break;
		}
	}

	@Override
	public void onFailure(Operation operation, int statusCode, String reason) {
		switch (operation) {
			case UploadAction_uploadUserPortrait:
				dismissProgress();
				showToast(reason);
				break;
			case UserAction_modifyGender:
			case UserAction_modifyBirthday:
				// The labels go back to what the user holds, which changes only on success.
				txtGender.setText(mUserAction.getUser().getSex());
				txtBirthday.setText(mUserAction.getUser().getAge());
				showToast(reason);
				break;
		}
	}

	@Override
	public void onProgress(int progress, Operation operation) {
		switch (operation) {
			case UploadAction_uploadUserPortrait:
				// The upload percentage is put into the message; for example, 42 fills the integer
				// slot of the string with 42.
				showProgress(String.format(getString(R.string.uploading_int_percent), progress));
				break;
		}
	}
}
