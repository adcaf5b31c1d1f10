/*
 * Robolectric tests for ActivityMain's tab host and back key. The shown helper idles the main
 * looper and returns the single visible fragment, and the tab helper clicks a tab and checks that
 * fragment's type and that only the clicked tab view is selected. The tests check that the mine
 * tab switches between login and personal center as the user logs in and out, that a recreated
 * activity reuses restored fragments, and that back exits only on a second press within two
 * seconds.
 */
package com.bravario.aircarowner.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.control.FragmentControl;
import com.bravario.aircarowner.ui.data.FragmentData;
import com.bravario.aircarowner.ui.detection.FragmentDetection;
import com.bravario.aircarowner.ui.personal.FragmentLogin;
import com.bravario.aircarowner.ui.personal.FragmentPersonalCenter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityMainTest {

    /** The one fragment on screen; fails when none or several are. */
    static Fragment shown(ActivityMain main) {
        // Idling first runs pending fragment transactions so visibility reflects the last click;
        // with no visible fragment the result is null, which fails the callers' type checks.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertEquals("two tabs shown", null, shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void tab(ActivityMain main, int id, Class<?> fragment) {
        main.findViewById(id).performClick();
        assertTrue(fragment.getSimpleName(), fragment.isInstance(shown(main)));
        // Among the four tab views, only the clicked one may be selected.
        for (int tab : new int[] {R.id.lyt_control, R.id.lyt_detection, R.id.lyt_data, R.id.lyt_mine}) {
            assertEquals(tab == id, main.findViewById(tab).isSelected());
        }
    }

    @Test
    public void tabsSwitchAndMineFollowsTheLogin() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        assertTrue(shown(main) instanceof FragmentControl);
        tab(main, R.id.lyt_detection, FragmentDetection.class);
        tab(main, R.id.lyt_data, FragmentData.class);
        tab(main, R.id.lyt_mine, FragmentLogin.class);

        TestSupport.registerUser("secret1");
        // Registering while the mine tab is showing swaps it to the personal center without a
        // click.
        assertTrue(shown(main) instanceof FragmentPersonalCenter);
        tab(main, R.id.lyt_control, FragmentControl.class);
        tab(main, R.id.lyt_mine, FragmentPersonalCenter.class);

        TestSupport.model().getUserAction().logout(Operation.UserAction_logout);
        assertTrue(shown(main) instanceof FragmentLogin);

        // recreated (a rotation), it takes back the tabs the system restored instead of adding new ones
        main = controller.recreate().get();
        assertTrue(shown(main) instanceof FragmentControl);
        tab(main, R.id.lyt_mine, FragmentLogin.class);
        // Five fragments are control, detection, data, login and personal center; adding fresh
        // fragments on recreate would raise the count.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows a toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.press_again_to_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After 2001 ms the first press has expired, so this press counts as a new first press;
        // the next, 1500 ms later, falls within two seconds of it and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
