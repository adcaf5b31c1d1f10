/*
 * Checks uploading the verification documents and submitting them for review. uploadFromAlbum
 * opens a slot's chooser sheet, takes its album row, answers the pick request with a small JPEG
 * file and waits until the model holds the uploaded value. Submit is tried before each upload to
 * pin the order of the messages. The second test takes the camera row instead and lets the
 * activity be recreated before the camera result arrives, expecting the new instance to upload the
 * shot.
 */
package com.bravario.aircarowner.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.other.ActivityPhotoView;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityUploadVerifyInfoTest {

    /** Taps the slot, chooses the album in the sheet and hands back a real JPEG file; waits for the upload. */
    private static void uploadFromAlbum(ActivityUploadVerifyInfo activity, int slot, int progress,
            Supplier<String> uploaded) {
        activity.findViewById(slot).performClick();
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.list_item);
        // Row 1 of the sheet is the album, as the ACTION_PICK check shows; row 0 is the camera.
        ways.performItemClick(ways.getAdapter().getView(1, null, ways), 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.smallJpeg())));
        // Both null and empty count as not uploaded yet.
        TestSupport.waitUntil(() -> uploaded.get() != null && !uploaded.get().isEmpty());
        // An empty progress label means the upload has finished.
        assertEquals("", ((TextView) activity.findViewById(progress)).getText().toString());
    }

    @Test
    public void uploadsTheDocumentsFromTheAlbumAndSubmitsThemForReview() {
        TestSupport.registerUser("secret1");
        TestSupport.activateCar();
        CarAction carAction = TestSupport.model().getCarAction();
        ActivityUploadVerifyInfo activity = Robolectric.buildActivity(ActivityUploadVerifyInfo.class).setup().get();

        TestSupport.clickShows(activity, R.id.btn_submit, R.string.please_upload_id_front_first);
        uploadFromAlbum(activity, R.id.img_id_card, R.id.txt_id_card_progress,
                () -> TestSupport.model().getUserAction().getUser().getId());
        TestSupport.clickShows(activity, R.id.btn_submit, R.string.please_upload_driving_license_first);
        uploadFromAlbum(activity, R.id.img_driving_license, R.id.txt_driving_license_progress,
                () -> carAction.getCar().getDriving_license());
        TestSupport.clickShows(activity, R.id.btn_submit, R.string.please_upload_traffic_insurance_first);
        uploadFromAlbum(activity, R.id.img_traffic_insurance, R.id.txt_traffic_insurance_progress,
                () -> carAction.getCar().getInsurance());

        // An uploaded document opens in the photo view instead of the chooser.
        activity.findViewById(R.id.img_driving_license).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPhotoView.class.getName(), view.getComponent().getClassName());
        // The photo view gets the stored driving licence value as its url extra, and a tap on the
        // photo closes it.
        assertEquals(carAction.getCar().getDriving_license(), view.getStringExtra("url"));
        ActivityPhotoView photo = Robolectric.buildActivity(ActivityPhotoView.class, view).setup().get();
        photo.findViewById(R.id.img_photo).performClick();
        assertTrue(photo.isFinishing());

        activity.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.info_submited_verify_and_wait), ShadowToast.getTextOfLatestToast());
        // Submitting leaves the car pending until a verify status query reports it as passed.
        assertTrue(carAction.getCar().isPending());

        TestSupport.Recorder recorder = new TestSupport.Recorder();
        carAction.attach(recorder);
        for (int query = 0; query < 2; query++) {  // the stand-in reviews on the second query
            // Cleared before each query so that await waits for this query's success rather than
            // returning on the previous one.
            recorder.succeeded.clear();
            carAction.queryVerifyStatus(Operation.CarAction_queryVerifyStatus);
            recorder.await(Operation.CarAction_queryVerifyStatus);
        }
        assertTrue(carAction.getCar().isPassed());
    }

    @Test
    public void cameraShotIsUploadedByTheScreenRecreatedWhileTheCameraWasOpen() throws Exception {
        TestSupport.registerUser("secret1");
        TestSupport.activateCar();
        ActivityController<ActivityUploadVerifyInfo> controller = Robolectric.buildActivity(ActivityUploadVerifyInfo.class).setup();
        controller.get().findViewById(R.id.img_id_card).performClick();
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.list_item);
        ways.performItemClick(ways.getAdapter().getView(0, null, ways), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The image is written before the recreate, so the shot already exists when the result
        // comes back to the new instance.
        TestSupport.writeToOutput(camera.intent, new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB));

        // the system recreates the screen while the camera is open; the shot comes back without data
        controller.recreate().get().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // Waits for the id field to be filled, which shows that the id card slot's upload
        // succeeded.
        TestSupport.waitUntil(() -> !TestSupport.model().getUserAction().getUser().getId().isEmpty());
    }
}
