/*
 * Drives the feedback screen end to end against the server that AppTestRunner runs. The screen is
 * reached the way a user reaches it, through the main activity's mine tab. A configuration update
 * from CheckUserAndConfigService is then fired, and the screen must stay open through it. A blank
 * entry is refused with a toast, and a real entry is trimmed, sent, and found exactly once in the
 * server's kept list. serverFeedback reads that list from the server object, so the assertions see
 * what actually arrived rather than what the screen reported.
 */
package com.bravario.aircarowner.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.service.CheckUserAndConfigService;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.main.ActivityMain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityFeedbackTest {

    /** What the stand-in has kept, as "phone: text". */
    @SuppressWarnings("unchecked")
    private static List<String> serverFeedback() throws Exception {
        // The list is reached through its private field name, so renaming mFeedback on the server
        // class makes this throw NoSuchFieldException.
        Field field = AppTestRunner.SERVER.getClass().getDeclaredField("mFeedback");
        field.setAccessible(true);
        // The copy is taken while holding the server object's lock, and the returned list is a
        // separate snapshot that later additions do not change.
        synchronized (AppTestRunner.SERVER) {
            return new ArrayList<>((List<String>) field.get(AppTestRunner.SERVER));
        }
    }

    @Test
    public void emptyFeedbackIsRefusedAndSentFeedbackIsKeptByTheServer() throws Exception {
        // registerUser returns the new account's phone, and every entry the server keeps for this
        // user starts with that phone and a colon.
        String phone = TestSupport.registerUser("secret1");
        // a page opened and closed before takes no part in this one's sending
        ActivityController<ActivityFeedback> closed = Robolectric.buildActivity(ActivityFeedback.class).setup();
        // The earlier screen is backed out of and fully destroyed, so the single-entry count
        // checked at the end also shows it sent nothing.
        closed.get().findViewById(R.id.lyt_back).performClick();
        closed.pause().stop().destroy();
        // Following the mine tab and then the feedback entry means the screen under test is built
        // from the very Intent that ActivityMain starts.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.lyt_mine).performClick();
        // The mine tab's content appears asynchronously, so txt_feedback is polled for instead of
        // being looked up at once.
        TestSupport.waitUntil(() -> main.findViewById(R.id.txt_feedback) != null);
        main.findViewById(R.id.txt_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFeedback.class.getName(), intent.getComponent().getClassName());
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, intent).setup().get();

        // A brand list update (here from the network-back service) reports to the same listeners
        // and must not be taken for sent feedback.
        TestSupport.Recorder config = new TestSupport.Recorder();
        TestSupport.model().getConfigAction().attach(config);
        // Start id 1 runs one check by the service, and the await blocks until the brand model
        // update has been reported to the attached listeners.
        Robolectric.buildService(CheckUserAndConfigService.class).create().startCommand(0, 1);
        config.await(Operation.ConfigAction_updateCarBrandModel);
        // The update reached the screen's listeners too, yet the screen is still open, so it was
        // not treated as a successful submission.
        assertFalse(feedback.isFinishing());

        EditText advice = feedback.findViewById(R.id.edit_advice);
        // Text made only of spaces and a newline counts as empty, so the screen shows the refusal
        // toast locally and stays open.
        advice.setText("  \n ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // The outer spaces are stripped before sending, which is why the kept entry below is the
        // phone, a colon and a space, then the text without its surrounding blanks.
        advice.setText("  导航偶尔定位不准 ");
        feedback.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitUntil(feedback::isFinishing);
        assertEquals("您的反馈已提交，谢谢！", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts were shown, the refusal and the thanks, so the configuration update
        // produced none.
        assertEquals(2, ShadowToast.shownToastCount());
        List<String> kept = serverFeedback();
        assertTrue(kept.contains(phone + ": 导航偶尔定位不准"));
        // One entry for this phone shows that neither the closed earlier screen nor the
        // configuration event caused a second send.
        assertEquals(1, kept.stream().filter(f -> f.startsWith(phone + ":")).count());
    }
}
