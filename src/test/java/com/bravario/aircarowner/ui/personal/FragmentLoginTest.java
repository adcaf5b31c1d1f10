/*
 * Logs in from the mine tab of ActivityMain while logged out. The tab first shows FragmentLogin
 * with the remembered phone. A wrong password must keep that form on screen, and the right one
 * must swap in FragmentPersonalCenter with the model logged in.
 */
package com.bravario.aircarowner.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FragmentLoginTest {

    @Test
    public void mineTabLogsInAndThenShowsThePersonalCenter() {
        String phone = TestSupport.registerUser("secret1");
        UserAction userAction = TestSupport.model().getUserAction();
        userAction.logout(Operation.UserAction_logout);

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.findViewById(R.id.lyt_mine).performClick();
        // The tab's fragment is attached asynchronously, so the test polls until the login form is
        // the one shown.
        TestSupport.waitUntil(() -> TestSupport.shownFragment(activity, FragmentLogin.class) != null);
        View form = TestSupport.shownFragment(activity, FragmentLogin.class).getView();
        EditText editPassword = form.findViewById(R.id.edit_password);
        assertEquals(phone, ((EditText) form.findViewById(R.id.edit_phone)).getText().toString());

        editPassword.setText("secret2");
        form.findViewById(R.id.btn_login).performClick();
        // The server's refusal arrives as a toast, and the form must still be shown afterward.
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(TestSupport.shownFragment(activity, FragmentLogin.class));

        editPassword.setText("secret1");
        form.findViewById(R.id.btn_login).performClick();
        // A successful login replaces the form with the personal center.
        TestSupport.waitUntil(() -> TestSupport.shownFragment(activity, FragmentPersonalCenter.class) != null);
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(userAction.isLogin());
        assertEquals(phone, userAction.getUser().getPhone());
    }
}
