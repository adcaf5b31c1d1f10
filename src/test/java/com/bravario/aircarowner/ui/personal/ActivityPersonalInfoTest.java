/*
 * Exercises the personal info screen against the test server. The gender, birthday and portrait
 * are changed through the screen's dialogs and the album and crop flow, and a freshly started
 * AppModel must then read all three back from the server. DateDialog is also checked on its own
 * for clamping at its latest date. A camera shot must survive the screen being recreated, and a
 * cancelled album pick must start nothing. pickItem drives the list dialogs, and refreshedAtStart
 * supplies the server's view of the user.
 */
package com.bravario.aircarowner.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.bean.User;
import com.bravario.aircarowner.customView.DateDialog;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.wheelview.WheelView;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ActivityPersonalInfoTest {

    /**
     * Both the gender dialog and the portrait source dialog use list_item. Index 1 is the second
     * row, the woman option or the album, and index 0 is the camera.
     */
    private static void pickItem(int index) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_item);
        // performItemClick needs a row view, so one is built from the adapter, with both position
        // and id set to the index.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    @Test
    public void setsGenderBirthdayAndPortraitAndTheServerKeepsThem() throws Exception {
        String phone = TestSupport.registerUser("secret1");
        UserAction userAction = TestSupport.model().getUserAction();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        userAction.attach(recorder);
        ActivityPersonalInfo activity = Robolectric.buildActivity(ActivityPersonalInfo.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(phone, ((TextView) activity.findViewById(R.id.txt_phone)).getText().toString());

        activity.findViewById(R.id.lyt_gender).performClick();
        pickItem(1);
        assertEquals(activity.getString(R.string.woman), ((TextView) activity.findViewById(R.id.txt_gender)).getText().toString());
        // Picking a gender sends the change to the server at once, and this waits for that
        // operation.
        recorder.await(Operation.UserAction_modifyGender);

        activity.findViewById(R.id.lyt_birthday).performClick();
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        // Year item 50 is 30 years before now, so the wheel starts 80 years back. Month item 2 is
        // March and day item 14 is the 15th, which gives, for example, year-03-15.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        ((WheelView) dateDialog.findViewById(R.id.wheelYear)).setCurrentItem(80 - 30);
        ((WheelView) dateDialog.findViewById(R.id.wheelMonth)).setCurrentItem(2);
        ((WheelView) dateDialog.findViewById(R.id.wheelDay)).setCurrentItem(14);
        dateDialog.findViewById(R.id.btnConfirm).performClick();
        String birthday = year + "-03-15";
        assertEquals(birthday, ((TextView) activity.findViewById(R.id.txt_birthday)).getText().toString());
        recorder.await(Operation.UserAction_modifyBirthday);

        // album -> crop -> upload
        activity.findViewById(R.id.lyt_change_portrait).performClick();
        pickItem(1);
        // Picking the album starts an ACTION_PICK request for a result.
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The album's answer carries a content Uri, and the screen must start the crop on that
        // same Uri.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // Writes a 40x40 image to the crop intent's output target, as a crop app would before
        // returning.
        TestSupport.writeToOutput(crop, new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB));
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // The portrait upload is done once the user's portrait holds a URL instead of an empty
        // string.
        TestSupport.waitUntil(() -> !userAction.getUser().getPortrait().isEmpty());
        String url = userAction.getUser().getPortrait();
        // the screen shows the portrait fetched back from the server
        ImageView portrait = activity.findViewById(R.id.img_portrait);
        // The drawable must be the very bitmap the image loader cached for this URL, so the screen
        // shows the server's copy and not a placeholder or the local file.
        TestSupport.waitUntil(() -> portrait.getDrawable() instanceof BitmapDrawable
                && MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
                        .contains(((BitmapDrawable) portrait.getDrawable()).getBitmap()));
        // Reading the URL directly confirms that the server stores the cropped picture at its
        // 40-pixel width.
        try (InputStream in = new java.net.URL(url).openStream()) {
            assertEquals(40, ImageIO.read(in).getWidth());
        }

        // The values come back through a new start, so they were saved on the server and not just
        // held in memory.
        User fromServer = refreshedAtStart();
        assertEquals(activity.getString(R.string.woman), fromServer.getSex());
        assertEquals(birthday, fromServer.getAge());
        assertEquals(url, fromServer.getPortrait());
    }

    @Test
    public void dateDialogStopsAtTodayWhenTheYearWheelComesBackToThisYear() {
        ActivityPersonalInfo activity = Robolectric.buildActivity(ActivityPersonalInfo.class).setup().get();
        Calendar[] picked = new Calendar[1];
        // The dialog ends at 2020-06-15 and spans 20 years, so year item 0 is 2000.
        DateDialog dialog = new DateDialog(activity, "生日", new GregorianCalendar(2020, Calendar.JUNE, 15), 20);
        dialog.setDateSelectedListener(cal -> picked[0] = cal);
        dialog.show();
        // 2010-11-30, then the year wheel back to 2020, which runs only up to June 15
        TestSupport.pickInDialog(R.id.wheelYear, 10, R.id.wheelMonth, 10, R.id.wheelDay, 29, R.id.wheelYear, 20);
        assertEquals("2020-06-15", TimeUtil.dateStringFrom(picked[0]));
    }

    /**
     * Builds a new AppModel the way a restart does, waits for the user refresh, and returns the
     * user as the server reported it.
     */
    private static User refreshedAtStart() {
        UserAction restarted = new AppModel(RuntimeEnvironment.getApplication()).getUserAction();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        restarted.attach(recorder);
        recorder.await(Operation.UserAction_userRefresh);
        return restarted.getUser();
    }

    @Test
    public void cameraShotGoesToTheCropAndACancelledAlbumToNothing() {
        TestSupport.registerUser("secret1");
        ActivityController<ActivityPersonalInfo> controller = Robolectric.buildActivity(ActivityPersonalInfo.class).setup();
        controller.get().findViewById(R.id.lyt_change_portrait).performClick();
        pickItem(0);
        // The request code is kept so the camera result can be delivered to the recreated screen.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        Intent camera = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the system recreates the screen while the camera is open
        ActivityPersonalInfo activity = controller.recreate().get();
        ShadowActivity shadow = shadowOf(activity);
        // A camera result with null data is what arrives when the shot was written to
        // EXTRA_OUTPUT. The crop must then use that same Uri, so the screen kept it across
        // recreation.
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

        activity.findViewById(R.id.lyt_change_portrait).performClick();
        pickItem(1);
        // Cancelling the album must not lead to a crop or any other started activity.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
