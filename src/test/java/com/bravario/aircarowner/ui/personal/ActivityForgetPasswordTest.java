/*
 * Covers the forgotten-password screen against the test server. openWithCode fills in a phone and
 * requests a verification code, and submit enters the code and a new password. The success test
 * resets the password while logged out and then proves at the model level that the old password
 * fails and the new one logs in. The refusal test walks through local checks, a wrong code, and an
 * unknown phone, and each case must show its reason as a toast.
 */
package com.bravario.aircarowner.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.EditText;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityForgetPasswordTest {

    /**
     * The screen is ready once the obtain button turns disabled, meaning the code request was
     * accepted and the countdown began. The controller is returned so the caller can destroy the
     * screen later.
     */
    private static ActivityController<ActivityForgetPassword> openWithCode(String phone) {
        ActivityController<ActivityForgetPassword> controller = Robolectric.buildActivity(ActivityForgetPassword.class).setup();
        ActivityForgetPassword activity = controller.get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        Button obtain = activity.findViewById(R.id.btn_obtain_verify_code);
        obtain.performClick();
        TestSupport.waitUntil(() -> !obtain.isEnabled());
        return controller;
    }

    /**
     * The outcome arrives asynchronously, as a toast or as the screen finishing, so callers wait
     * for one of them.
     */
    private static void submit(ActivityForgetPassword activity, String code, String password) {
        ((EditText) activity.findViewById(R.id.edit_verify_code)).setText(code);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void resetsThePasswordWithTheCodeAndTheNewOneLogsIn() {
        String phone = TestSupport.registerUser("secret1");
        UserAction userAction = TestSupport.model().getUserAction();
        // Logging out first makes the reset run the way a user who cannot sign in would see it.
        userAction.logout(Operation.UserAction_logout);

        ActivityForgetPassword activity = openWithCode(phone).get();
        // Right after the request, the button text shows the acquire_again_int_second string for
        // 60 seconds.
        assertEquals(activity.getString(R.string.acquire_again_int_second, 60),
                ((Button) activity.findViewById(R.id.btn_obtain_verify_code)).getText().toString());
        // TestSupport.code reads the code the server issued for this phone.
        submit(activity, TestSupport.code(phone), "secret2");
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());

        TestSupport.Recorder recorder = new TestSupport.Recorder();
        userAction.attach(recorder);
        // The old password is now refused with the server's message.
        userAction.login(phone, "secret1", Operation.UserAction_login);
        assertEquals("密码错误", recorder.awaitFailure(Operation.UserAction_login));
        // The recorded refusal is cleared, so the check of the second login starts without it.
        recorder.failed.clear();
        userAction.login(phone, "secret2", Operation.UserAction_login);
        recorder.await(Operation.UserAction_login);
    }

    @Test
    public void refusedResetsShowWhy() {
        String phone = TestSupport.registerUser("secret1");
        ActivityController<ActivityForgetPassword> first = openWithCode(phone);
        ActivityForgetPassword activity = first.get();
        String code = TestSupport.code(phone);
        // The wrong code only has to differ from the issued one: if the server issued 000000 the
        // test uses 111111, and otherwise it uses 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Each row holds the code, the new password and the expected toast. The empty code and the
        // five-character password (one short of six) are caught on the screen, while the wrong
        // code is refused by the server.
        String[][] cases = {
            {"", "secret2", activity.getString(R.string.please_input_verify_code_first)},
            {code, "12345", activity.getString(R.string.password_length_at_least_six)},
            {wrong, "secret2", "验证码错误"},
        };
        for (String[] c : cases) {
            // Clearing the last toast makes the wait below see this row's toast, not the one left
            // by the previous row.
            ShadowToast.reset();
            submit(activity, c[0], c[1]);
            TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        // the code checks out but no account has this phone (the first screen is closed, or it
        // would answer the same code check too)
        first.pause().stop().destroy();
        // newPhone returns a phone that has no account, so the server accepts the code but has no
        // one to reset.
        String stranger = TestSupport.newPhone();
        ActivityForgetPassword other = openWithCode(stranger).get();
        ShadowToast.reset();
        submit(other, TestSupport.code(stranger), "secret2");
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays open for another try.
        assertFalse(other.isFinishing());
    }
}
