package com.bravario.aircarowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.ActionListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.wheelview.WheelView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests: the app's model, waiting for the stand-in's answers, a fresh account. */
public final class TestSupport {
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private TestSupport() {
    }

    public static AppModel model() {
        return ((AircarownerApplication) RuntimeEnvironment.getApplication()).getModel();
    }

    /** Runs the main looper, where the app's HTTP and AMap results arrive, until cond holds. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sets the wheels (id, index, id, index, ...) of the dialog the last click opened and confirms it. */
    public static void pickInDialog(int... idAndIndex) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int i = 0; i < idAndIndex.length; i += 2) {
            ((WheelView) dialog.findViewById(idAndIndex[i])).setCurrentItem(idAndIndex[i + 1]);
        }
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Clicks the view and checks the toast it shows at once. */
    public static void clickShows(Activity activity, int id, int message) {
        activity.findViewById(id).performClick();
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** An 11-digit phone number no other test has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** The code the stand-in "sent by SMS" to the phone. */
    public static String code(String phone) {
        return AppTestRunner.SERVER.latestCode(phone);
    }

    /** Registers a new account through the app's UserAction; the user is logged in afterwards. */
    public static String registerUser(String password) {
        String phone = newPhone();
        UserAction userAction = model().getUserAction();
        Recorder recorder = new Recorder();
        userAction.attach(recorder);
        userAction.obtainVericode(phone, Operation.UserAction_obtainVericode);
        recorder.await(Operation.UserAction_obtainVericode);
        userAction.checkVeriCode(phone, code(phone), Operation.UserAction_checkVeriCode);
        recorder.await(Operation.UserAction_checkVeriCode);
        userAction.register(phone, password, code(phone), Operation.UserAction_register);
        recorder.await(Operation.UserAction_register);
        recorder.await(Operation.UserAction_listMycar);
        userAction.detach(recorder);
        return phone;
    }

    /** The fragment of that class the activity shows now, or null. */
    public static <T extends android.support.v4.app.Fragment> T shownFragment(
            android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static final AtomicLong PLATES = new AtomicLong(System.currentTimeMillis() % 100000L);

    /** A plate with the activation form's default prefix ("沪B") that no other test has used in this run. */
    public static String newPlate() {
        return String.format("沪B%05d", PLATES.incrementAndGet() % 100000L);
    }

    /**
     * Activates a new car (with its own box) for the logged-in user through UserAction.submitCar;
     * the car list holds it afterwards.
     */
    public static String activateCar() {
        String plate = newPlate();
        UserAction userAction = model().getUserAction();
        Recorder recorder = new Recorder();
        userAction.attach(recorder);
        userAction.submitCar(plate, "大众", "朗逸", "2015-06-01", 5, 2, "LSVAB2BN5FN000001", "A" + plate.substring(2),
                Operation.UserAction_submitCar);
        recorder.await(Operation.UserAction_submitCar);
        recorder.await(Operation.UserAction_listMycar);
        userAction.detach(recorder);
        return plate;
    }

    /** Reloads the logged-in user's car list from the server, as the app shows what the server holds. */
    public static void reloadCars() {
        Recorder recorder = new Recorder();
        model().getUserAction().attach(recorder);
        model().getUserAction().listMycar(Operation.UserAction_listMycar);
        recorder.await(Operation.UserAction_listMycar);
        model().getUserAction().detach(recorder);
    }

    /** A real 64x48 JPEG file, as the album or the camera would hand it over. */
    public static java.io.File smallJpeg() {
        try {
            java.io.File file = java.io.File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB),
                    "jpg", file);
            return file;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Plays the camera or crop app: writes the picture where the MediaStore entry it was given points. */
    public static void writeToOutput(android.content.Intent app, java.awt.image.BufferedImage picture) throws java.io.IOException {
        android.net.Uri output = app.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(output,
                new String[] {android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            java.io.File file = new java.io.File(cursor.getString(0));
            file.getParentFile().mkdirs();
            javax.imageio.ImageIO.write(picture, "jpg", file);
        }
    }

    /** Records what an action reports: operations that succeeded and failures with their reason. */
    public static class Recorder implements ActionListener {
        public final List<Operation> succeeded = new ArrayList<>();
        public final Map<Operation, String> failed = new LinkedHashMap<>();

        @Override
        public void onSuccess(Operation operation, int statusCode) {
            succeeded.add(operation);
        }

        @Override
        public void onFailure(Operation operation, int statusCode, String reason) {
            failed.put(operation, reason);
        }

        /** Waits for the operation to succeed; fails with its reason if it fails. */
        public void await(Operation operation) {
            waitUntil(() -> succeeded.contains(operation) || failed.containsKey(operation));
            assertTrue(operation + " failed: " + failed.get(operation), succeeded.contains(operation));
        }

        /** Waits for the operation to fail and returns the reason. */
        public String awaitFailure(Operation operation) {
            waitUntil(() -> succeeded.contains(operation) || failed.containsKey(operation));
            assertTrue(operation + " succeeded", failed.containsKey(operation));
            return failed.get(operation);
        }
    }
}
