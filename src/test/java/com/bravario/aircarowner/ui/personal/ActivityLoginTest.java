/*
 * Checks ActivityLogin and start-up login against the test server. One test logs in with the phone
 * the form remembers from the last login and waits for the car list to load. Another feeds five
 * bad inputs and expects one toast reason each, with no login. The last builds a fresh AppModel to
 * show that the saved user, stored without the plain password, is logged in again at start.
 */
package com.bravario.aircarowner.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityLoginTest {

    @Test
    public void logsInWithThePhoneOfTheLastLogin() {
        String phone = TestSupport.registerUser("secret1");
        UserAction userAction = TestSupport.model().getUserAction();
        // After logout the account's phone is still remembered, and the form below expects to find
        // it prefilled.
        userAction.logout(Operation.UserAction_logout);

        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(phone, ((EditText) activity.findViewById(R.id.edit_phone)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();
        // A successful login closes the screen, and its toast is checked once that has happened.
        TestSupport.waitUntil(activity::isFinishing);

        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(userAction.isLogin());
        assertEquals(phone, userAction.getUser().getPhone());
        // The user's car list is fetched in the background after login, so this waits until it is
        // marked loaded.
        TestSupport.waitUntil(userAction::isMyCarLoaded);
    }

    @Test
    public void refusedLoginsShowWhy() {
        String phone = TestSupport.registerUser("secret1");
        UserAction userAction = TestSupport.model().getUserAction();
        userAction.logout(Operation.UserAction_logout);
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText editPhone = activity.findViewById(R.id.edit_phone);
        EditText editPassword = activity.findViewById(R.id.edit_password);

        // The rows are an empty phone, a ten-digit phone with the wrong format, a password of only
        // spaces, a wrong password, and an unknown phone. The first three are refused on the
        // screen and the last two by the server.
        String[][] cases = {
            {"", "secret1", activity.getString(R.string.phone_number_cant_be_empty)},
            {"1390000000", "secret1", activity.getString(R.string.error_phone_number_format)},
            {phone, "   ", activity.getString(R.string.password_cant_be_empty)},
            {phone, "secret2", "密码错误"},
            {TestSupport.newPhone(), "secret1", "用户不存在"},
        };
        for (String[] c : cases) {
            // Clearing the last toast makes each row's wait see only its own message.
            ShadowToast.reset();
            editPhone.setText(c[0]);
            editPassword.setText(c[1]);
            activity.findViewById(R.id.btn_login).performClick();
            TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
        // None of the five attempts left the model logged in.
        assertFalse(userAction.isLogin());
    }

    @Test
    public void savedUserIsLoggedInAgainAtStart() {
        String phone = TestSupport.registerUser("secret1");
        // only the password's hash is saved, and it is enough to log in again
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll()
                .toString().contains("secret1"));
        // what the app builds when it starts again: the saved user is logged in with the server
        AppModel restarted = new AppModel(RuntimeEnvironment.getApplication());
        // The restarted model reports isLogin as true at once from saved state. The awaits below
        // then wait for the server to refresh the user and to list the cars.
        UserAction userAction = restarted.getUserAction();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        userAction.attach(recorder);
        assertTrue(userAction.isLogin());
        recorder.await(Operation.UserAction_userRefresh);
        recorder.await(Operation.UserAction_listMycar);
        assertEquals(phone, userAction.getUser().getPhone());
        assertTrue(userAction.isMyCarLoaded());
    }
}
