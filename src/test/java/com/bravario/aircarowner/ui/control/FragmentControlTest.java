/*
 * Robolectric tests for the control tab of ActivityMain: the box commands, navigation to the car,
 * the rent switch, and how logout resets the tab. Each test first builds server and model state
 * through TestSupport and the model's action objects (register a user, activate a car, set rent
 * info, upload documents). It then builds ActivityMain, waits for the tab's views, clicks, and
 * checks toasts, started intents, or the box state the test server records. Helpers that call an
 * action attach a Recorder, await the given Operation and detach it, so each call has finished
 * before the screen is built or checked.
 */
package com.bravario.aircarowner.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.bean.User;
import com.bravario.aircarowner.model.action.CarAction;
import com.bravario.aircarowner.model.action.FileUploadListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UploadAction;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.car.ActivityCarInfoSubmit;
import com.bravario.aircarowner.ui.car.ActivityRentAddressSet;
import com.bravario.aircarowner.ui.car.ActivitySentRentInfo;
import com.bravario.aircarowner.ui.car.ActivityUploadVerifyInfo;
import com.bravario.aircarowner.ui.main.ActivityMain;
import com.bravario.aircarowner.ui.other.ActivityMapNavi;
import com.bravario.aircarowner.ui.personal.ActivityLogin;
import com.bravario.aircarowner.util.SharedPreferencesUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FragmentControlTest {

    /** 人民广场 in amap-places.tsv */
    private static final double CAR_LATITUDE = 31.2305, CAR_LONGITUDE = 121.4736;

    /** Sets complete rent info (no end) at the car's position through CarAction, then reloads the car list. */
    private static void setRentInfo(boolean rentable) {
        CarAction carAction = TestSupport.model().getCarAction();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        // The recorder is attached before the call so the CarAction_setRentInfo success cannot be
        // missed, and detached afterwards so it receives no later events.
        carAction.attach(recorder);
        // The end time is passed empty; the control tab later shows it as '不限' after the start
        // time.
        carAction.setRentInfo("2030-05-01 08:00:00", "", true, "上海市黄浦区人民广场", CAR_LATITUDE, CAR_LONGITUDE,
                "地下二层B区018号", rentable, Operation.CarAction_setRentInfo);
        recorder.await(Operation.CarAction_setRentInfo);
        carAction.detach(recorder);
        // The car list is reloaded so the model's car carries the new rent info before
        // ActivityMain reads it.
        TestSupport.reloadCars();
    }

    /**
     * Builds and fully starts ActivityMain, then waits for the rent toggle to exist. The control
     * tab is the default tab, so its views appear without a click, but not necessarily at once.
     */
    private static ActivityMain controlTab() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestSupport.waitUntil(() -> main.findViewById(R.id.toggle_btn_rent) != null);
        return main;
    }

    /**
     * The result of a click arrives asynchronously, so the helper waits until the latest toast
     * equals the resource string rather than asserting right after the click.
     */
    private static void clickAndSee(ActivityMain main, int id, int toast) {
        main.findViewById(id).performClick();
        TestSupport.waitUntil(() -> main.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Peeks first so that waiting does not consume the intent, then pops it with
     * getNextStartedActivity so a later call sees only later starts, and checks it targets the
     * given class.
     */
    private static Intent assertStarted(ActivityMain main, Class<?> screen) {
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Opens the rent-info page the control tab started, checks its mode, submits it and waits until it closes. */
    private static void submitRentInfoPage(ActivityMain main, int category, boolean fill) {
        Intent intent = assertStarted(main, ActivitySentRentInfo.class);
        // The category tells the page whether submitting turns renting on (CATEGORY_RENTABLE) or
        // leaves it as it was (CATEGORY_KEEP_STATE), as the rent-switch test expects.
        assertEquals(category, intent.getIntExtra(ActivitySentRentInfo.CATEGORY, 0));
        ActivitySentRentInfo page = Robolectric.buildActivity(ActivitySentRentInfo.class, intent).setup().get();
        // With fill false the page is submitted with the rent info it loaded, which the
        // rent-switch test only does after the info was filled once.
        if (fill) {
            page.findViewById(R.id.lyt_end_time).performClick();
            TestSupport.pickInDialog(R.id.wheelDate, 0);  // 不限
            page.findViewById(R.id.lyt_rent_address).performClick();
            // The address row starts an activity for a result; the test answers that request
            // directly with RESULT_CODE_ADDRESS and the address and coordinate extras instead of
            // running the picker.
            Intent picked = new Intent().putExtra(ActivitySentRentInfo.ADDRESS, "上海市黄浦区人民广场")
                    .putExtra(ActivitySentRentInfo.LATITUDE, CAR_LATITUDE)
                    .putExtra(ActivitySentRentInfo.LONGITUDE, CAR_LONGITUDE);
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                    ActivityRentAddressSet.RESULT_CODE_ADDRESS, picked);
            ((EditText) page.findViewById(R.id.edit_park_lot)).setText("地下二层B区018号");
        }
        page.findViewById(R.id.btn_submit).performClick();
        // A finishing page marks a successful submit; the method reference is evaluated again at
        // each check.
        TestSupport.waitUntil(page::isFinishing);
    }

    @Test
    public void controlsTheBoxAndShowsTheCarsAddressAndRentInfo() {
        // Rent info is stored with rentable false, so the rent panel has content while the switch
        // stays off.
        TestSupport.registerUser("secret1");
        TestSupport.activateCar();
        setRentInfo(false);
        ActivityMain main = controlTab();
        // The current-address line fills asynchronously and is awaited; the rent panel fields are
        // then asserted without waiting.
        TestSupport.waitUntil(() -> "上海市黄浦区人民大道120号".equals(text(main, R.id.txt_current_address)));
        assertEquals("上海市黄浦区人民广场", text(main, R.id.txt_address1));
        assertEquals("地下二层B区018号", text(main, R.id.txt_address2));
        // '2030-05-01 08:00:00' is shown as '05-01 08:00', then ' - ', then '不限' for the empty
        // end.
        assertEquals("05-01 08:00 - 不限", text(main, R.id.txt_time));

        // The car's dev_id is the key under which the test server records the box's lock and
        // engine state.
        String box = TestSupport.model().getCarAction().getCar().getDev_id();
        // After each success toast the server record shows that command's effect: unlock and lock
        // flip 'lock', start and stop flip 'engine'.
        clickAndSee(main, R.id.lyt_find_car, R.string.find_car_success);
        assertEquals("locked", AppTestRunner.SERVER.boxState(box).get("lock"));
        clickAndSee(main, R.id.lyt_unlock, R.string.unlock_car_success);
        assertEquals("unlocked", AppTestRunner.SERVER.boxState(box).get("lock"));
        clickAndSee(main, R.id.lyt_launch, R.string.launch_success);
        assertEquals("on", AppTestRunner.SERVER.boxState(box).get("engine"));
        clickAndSee(main, R.id.lyt_flameout, R.string.flameout_success);
        assertEquals("off", AppTestRunner.SERVER.boxState(box).get("engine"));
        clickAndSee(main, R.id.lyt_lock, R.string.lock_car_success);
        assertEquals("locked", AppTestRunner.SERVER.boxState(box).get("lock"));
    }

    @Test
    public void controlOpensLoginThenActivationWhileTheyAreMissing() {
        // No user exists, so the first click opens login; once a user is registered but has no
        // activated car, the same click opens car info submission instead.
        ActivityMain main = controlTab();
        main.findViewById(R.id.lyt_unlock).performClick();
        assertStarted(main, ActivityLogin.class);
        TestSupport.registerUser("secret1");
        main.findViewById(R.id.lyt_unlock).performClick();
        assertStarted(main, ActivityCarInfoSubmit.class);
    }

    @Test
    public void navigatesFromThePhonesPositionToTheCar() {
        TestSupport.registerUser("secret1");
        TestSupport.activateCar();
        setRentInfo(false);
        ActivityMain main = controlTab();
        // With no last known location, the click only shows a toast and starts nothing.
        main.findViewById(R.id.lyt_navigation).performClick();
        TestSupport.waitUntil(() -> "无法获取手机位置，请开启定位服务".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);

        // The GPS fix set on the shadow LocationManager becomes the navigation start; the end is
        // the car position stored by setRentInfo, not the phone's.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(31.2400);
        phone.setLongitude(121.4905);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        main.findViewById(R.id.lyt_navigation).performClick();
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMapNavi.class.getName(), navi.getComponent().getClassName());
        assertEquals(31.2400, navi.getDoubleExtra("startLatitude", 0), 1e-9);
        assertEquals(121.4905, navi.getDoubleExtra("startLongitude", 0), 1e-9);
        assertEquals(CAR_LATITUDE, navi.getDoubleExtra("endLatitude", 0), 1e-9);
        assertEquals(CAR_LONGITUDE, navi.getDoubleExtra("endLongitude", 0), 1e-9);
        // Building ActivityMapNavi from the intent checks that the screen starts with these
        // extras.
        Robolectric.buildActivity(ActivityMapNavi.class, navi).setup();
    }

    /** Uploads ID card, driving licence and insurance through UploadAction and submits the car for review. */
    private static void submitDocumentsForReview() {
        UploadAction uploadAction = TestSupport.model().getUploadAction();
        List<Operation> done = new ArrayList<>();
        // Successes are counted; onFailure throws so a failed upload fails the test rather than
        // only leaving the count short.
        FileUploadListener listener = new FileUploadListener() {
            @Override
            public void onProgress(int percent, Operation operation) {
            }

            @Override
            public void onSuccess(Operation operation, int statusCode) {
                done.add(operation);
            }

            @Override
            public void onFailure(Operation operation, int statusCode, String reason) {
                throw new AssertionError(operation + ": " + reason);
            }
        };
        uploadAction.attach(listener);
        // The licence and insurance uploads are keyed by the activated car's plate, so activateCar
        // must have run first.
        String plate = TestSupport.model().getCarAction().getCar().getCar_no();
        // Uploads run one at a time, each awaited by the success count reaching 1, 2 and 3 before
        // the next starts.
        uploadAction.uploadUserId(TestSupport.smallJpeg().getPath(), Operation.UploadAction_uploadUserId);
        TestSupport.waitUntil(() -> done.size() == 1);
        uploadAction.uploadDrivingLicense(plate, TestSupport.smallJpeg().getPath(), Operation.UploadAction_uploadDrivingLicense);
        TestSupport.waitUntil(() -> done.size() == 2);
        uploadAction.uploadTrafficInsurance(plate, TestSupport.smallJpeg().getPath(), Operation.UploadAction_uploadTrafficInsurance);
        TestSupport.waitUntil(() -> done.size() == 3);
        uploadAction.detach(listener);

        CarAction carAction = TestSupport.model().getCarAction();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        carAction.attach(recorder);
        // Review is requested only after all three documents are uploaded.
        carAction.submitVerify(Operation.CarAction_submitVerify);
        recorder.await(Operation.CarAction_submitVerify);
        carAction.detach(recorder);
    }

    @Test
    public void rentSwitchOpensWhatIsMissingAndTurnsOnOnlyWhenReviewedWithCompleteRentInfo() {
        TestSupport.registerUser("secret1");
        ActivityMain main = controlTab();
        ToggleButton rent = main.findViewById(R.id.toggle_btn_rent);

        // No activated car yet: the switch opens car info submission.
        rent.performClick();
        assertStarted(main, ActivityCarInfoSubmit.class);
        assertFalse(rent.isToggleOn());

        TestSupport.activateCar();
        // Activated but with no documents: the switch opens the upload screen.
        rent.performClick();
        assertStarted(main, ActivityUploadVerifyInfo.class);
        assertFalse(rent.isToggleOn());

        submitDocumentsForReview();
        // While the car is under review the switch only shows a toast.
        clickAndSee(main, R.id.toggle_btn_rent, R.string.car_is_authening_can_not_rent);
        assertFalse(rent.isToggleOn());

        // Passed without rent info: the page the switch opens turns renting on once it is filled.
        rent.performClick();
        submitRentInfoPage(main, ActivitySentRentInfo.CATEGORY_RENTABLE, true);
        assertTrue(rent.isToggleOn());
        // Reloading the car list confirms the server holds rentable, not just the toggle.
        TestSupport.reloadCars();
        assertTrue(TestSupport.model().getCarAction().getCar().isRentable());

        rent.performClick();
        // Turning renting off is asynchronous, so the test waits on the model's car before
        // checking the toggle.
        TestSupport.waitUntil(() -> !TestSupport.model().getCarAction().getCar().isRentable());
        assertFalse(rent.isToggleOn());

        // Editing the rent info from its panel keeps renting off.
        main.findViewById(R.id.lyt_rent_info).performClick();
        submitRentInfoPage(main, ActivitySentRentInfo.CATEGORY_KEEP_STATE, false);
        assertFalse(rent.isToggleOn());
        TestSupport.reloadCars();
        assertFalse(TestSupport.model().getCarAction().getCar().isRentable());

        // With complete rent info the switch turns renting on directly.
        rent.performClick();
        TestSupport.waitUntil(() -> TestSupport.model().getCarAction().getCar().isRentable());
        assertTrue(rent.isToggleOn());
        TestSupport.reloadCars();
        assertTrue(TestSupport.model().getCarAction().getCar().isRentable());
    }

    @Test
    public void logoutTurnsTheRentSwitchOffAndClearsTheRentInfo() {
        TestSupport.registerUser("secret1");
        TestSupport.activateCar();
        setRentInfo(true);
        ActivityMain main = controlTab();
        ToggleButton rent = main.findViewById(R.id.toggle_btn_rent);
        assertTrue(rent.isToggleOn());

        // No wait follows logout, so the tab is expected to reset within the call.
        TestSupport.model().getUserAction().logout(Operation.UserAction_logout);
        assertFalse(rent.isToggleOn());
        assertEquals("", text(main, R.id.txt_address1) + text(main, R.id.txt_address2) + text(main, R.id.txt_time));
        rent.performClick();
        assertStarted(main, ActivityLogin.class);
    }

    @Test
    public void logoutWhileTheTabTurnsRentingOffKeepsTheAppRunning() {
        TestSupport.registerUser("secret1");
        TestSupport.activateCar();
        ActivityMain main = controlTab();
        CarAction carAction = TestSupport.model().getCarAction();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        carAction.attach(recorder);
        // rentable without rent info: the tab turns renting off when the car list comes
        carAction.setRentStatus(true, Operation.CarAction_setRentStatus);
        recorder.await(Operation.CarAction_setRentStatus);
        // Clearing the recorded successes makes the next await wait for the setRentStatus the tab
        // sends, not the one just made.
        recorder.succeeded.clear();
        UserAction userAction = TestSupport.model().getUserAction();
        // This onSuccess does not call the Recorder's own handling; it only triggers the logout.
        userAction.attach(new TestSupport.Recorder() {
            @Override
            public void onSuccess(Operation operation, int statusCode) {
                if (operation == Operation.UserAction_listMycar) {  // right after the tab sent it
                    userAction.logout(Operation.UserAction_logout);
                }
            }
        });
        // This car list request is the one the tab reacts to.
        userAction.listMycar(Operation.UserAction_listMycar);
        recorder.await(Operation.CarAction_setRentStatus);
        assertFalse(((ToggleButton) main.findViewById(R.id.toggle_btn_rent)).isToggleOn());
    }

    @Test
    public void rentSwitchShowsWhyTheCarListDidNotLoad() {
        // the app starts with a saved user the server no longer knows
        User saved = new User();
        // A fresh phone number with a made-up token is stored as the saved user, and the
        // application's onCreate is run again so the app starts with it.
        saved.setPhone(TestSupport.newPhone());
        saved.setToken("token");
        SharedPreferencesUtil.setUser(RuntimeEnvironment.getApplication(), saved);
        RuntimeEnvironment.getApplication().onCreate();
        ActivityMain main = controlTab();
        // The car list failed to load, so the switch shows the server's error text as a toast, and
        // no dialog may be left showing.
        main.findViewById(R.id.toggle_btn_rent).performClick();
        TestSupport.waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
