/*
 * Checks logout from FragmentPersonalCenter in ActivityMain for a registered, logged-in user.
 * Cancelling the confirmation dialog keeps the user logged in, and confirming it logs out. After
 * logout the tab shows FragmentLogin again, with the phone prefilled and a login button present.
 */
package com.bravario.aircarowner.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class FragmentPersonalCenterTest {

    @Test
    public void logoutAfterConfirmingShowsTheLoginFormAgain() {
        String phone = TestSupport.registerUser("secret1");
        UserAction userAction = TestSupport.model().getUserAction();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.findViewById(R.id.lyt_mine).performClick();
        // For a logged-in user the mine tab shows the personal center, once it has been attached.
        TestSupport.waitUntil(() -> TestSupport.shownFragment(activity, FragmentPersonalCenter.class) != null);
        FragmentPersonalCenter center = TestSupport.shownFragment(activity, FragmentPersonalCenter.class);

        center.getView().findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.are_you_sure_logout),
                ((TextView) dialog.findViewById(R.id.txt_caution)).getText().toString());
        // The negative button only closes the dialog, leaving the login untouched.
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(userAction.isLogin());

        center.getView().findViewById(R.id.btn_logout).performClick();
        // A second logout tap opens a new dialog, and its positive button logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TestSupport.waitUntil(() -> TestSupport.shownFragment(activity, FragmentLogin.class) != null);
        assertFalse(userAction.isLogin());
        // The personal center is hidden once the login form takes its place.
        assertFalse(center.isVisible());
        FragmentLogin login = TestSupport.shownFragment(activity, FragmentLogin.class);
        // The login form still holds the phone of the user who just logged out.
        assertEquals(phone, ((EditText) login.getView().findViewById(R.id.edit_phone)).getText().toString());
        assertNotNull(login.getView().findViewById(R.id.btn_login));
    }
}
