/*
 * Registers through ActivityRegister against the test server. A code is requested, the countdown
 * is seen on the button, and the issued code and a password complete the sign-up. The test then
 * checks that the model is logged in as the new phone and that its car list loads. With a code
 * that differs from the issued one, the server's refusal is shown while the screen stays open and
 * the model stays logged out.
 */
package com.bravario.aircarowner.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityRegisterTest {

    @Test
    public void registersWithTheCodeAndLogsIn() {
        ActivityController<ActivityRegister> controller = Robolectric.buildActivity(ActivityRegister.class).setup();
        ActivityRegister activity = controller.get();
        String phone = TestSupport.newPhone();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        Button obtain = activity.findViewById(R.id.btn_obtain_verify_code);
        obtain.performClick();
        // The obtain button turns disabled once the code request is accepted and the countdown
        // starts.
        TestSupport.waitUntil(() -> !obtain.isEnabled());
        // The countdown text starts at 60 seconds.
        assertEquals(activity.getString(R.string.acquire_again_int_second, 60), obtain.getText().toString());

        ((EditText) activity.findViewById(R.id.edit_verify_code)).setText(TestSupport.code(phone));
        ((EditText) activity.findViewById(R.id.edit_password)).setText("secret1");
        activity.findViewById(R.id.btn_register).performClick();
        TestSupport.waitUntil(activity::isFinishing);

        assertEquals(activity.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        UserAction userAction = TestSupport.model().getUserAction();
        assertTrue(userAction.isLogin());
        assertEquals(phone, userAction.getUser().getPhone());
        // Registration also logs in, which starts loading the car list in the background.
        TestSupport.waitUntil(userAction::isMyCarLoaded);
    }

    @Test
    public void wrongCodeShowsTheServersReason() {
        ActivityRegister activity = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        String phone = TestSupport.newPhone();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        activity.findViewById(R.id.btn_obtain_verify_code).performClick();
        // The wait lasts until the server has issued a code for this phone, so it can be compared
        // below.
        TestSupport.waitUntil(() -> TestSupport.code(phone) != null);
        // Any code other than the issued one works: 111111 if the server issued 000000, and
        // otherwise 000000.
        String wrong = TestSupport.code(phone).equals("000000") ? "111111" : "000000";
        ((EditText) activity.findViewById(R.id.edit_verify_code)).setText(wrong);
        ((EditText) activity.findViewById(R.id.edit_password)).setText("secret1");
        activity.findViewById(R.id.btn_register).performClick();
        // The toast text is the server's refusal, so this waits until that exact text appears.
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A failed registration leaves the model logged out.
        assertFalse(TestSupport.model().getUserAction().isLogin());
    }
}
