/*
 * Tests ActivityModifyPassword against the test server. A successful change closes the screen
 * without writing the new password into default shared preferences. A freshly built AppModel must
 * still refresh the saved user, which shows that the stored credentials follow the change. Four
 * bad inputs must each show their reason while the screen stays open.
 */
package com.bravario.aircarowner.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
public class ActivityModifyPasswordTest {

    /**
     * Fills the original password, the new one and its repeat, then taps modify; the result comes
     * back asynchronously.
     */
    private static void modify(ActivityModifyPassword activity, String original, String password, String again) {
        ((EditText) activity.findViewById(R.id.edit_original_password)).setText(original);
        ((EditText) activity.findViewById(R.id.edit_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_new_password2)).setText(again);
        activity.findViewById(R.id.btn_modify).performClick();
    }

    @Test
    public void changesThePasswordAndTheSavedUserStillLogsInAtStart() {
        TestSupport.registerUser("secret1");
        ActivityModifyPassword activity = Robolectric.buildActivity(ActivityModifyPassword.class).setup().get();
        modify(activity, "secret1", "secret2", "secret2");
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
        // The new password appears nowhere in the saved preferences as plain text.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll()
                .toString().contains("secret2"));

        // the next start logs the saved user in with the new password
        UserAction restarted = new AppModel(RuntimeEnvironment.getApplication()).getUserAction();
        // The refresh succeeds only if the saved login data now matches the new password on the
        // server.
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        restarted.attach(recorder);
        recorder.await(Operation.UserAction_userRefresh);
    }

    @Test
    public void refusedChangesShowWhy() {
        TestSupport.registerUser("secret1");
        ActivityModifyPassword activity = Robolectric.buildActivity(ActivityModifyPassword.class).setup().get();
        // The rows are an empty original password, a five-character new password, a repeat that
        // differs, and a wrong original password. The first three are caught on the screen and the
        // last is refused by the server.
        String[][] cases = {
            {"", "secret2", "secret2", activity.getString(R.string.please_input_original_password_first)},
            {"secret1", "12345", "12345", activity.getString(R.string.password_length_at_least_six)},
            {"secret1", "secret2", "secret3", activity.getString(R.string.the_two_passwords_is_different)},
            {"secret9", "secret2", "secret2", "原密码错误"},
        };
        for (String[] c : cases) {
            // Clearing the last toast makes each row's wait see only its own message.
            ShadowToast.reset();
            modify(activity, c[0], c[1], c[2]);
            TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No refusal closed the screen.
        assertFalse(activity.isFinishing());
    }
}
