/*
 * Robolectric tests for the data tab of ActivityMain: logged out, both entries lead to login;
 * logged in, driving behavior only shows the in-development toast, and statistic analysis opens a
 * screen whose week and month tabs are mutually exclusive.
 */
package com.bravario.aircarowner.ui.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.main.ActivityMain;
import com.bravario.aircarowner.ui.personal.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FragmentDataTest {

    /**
     * Switches to the data tab and waits until its statistic entry is inflated, since the tab's
     * views appear only after the click is processed.
     */
    private static ActivityMain dataTab() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.lyt_data).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.lyt_statistic_analysis) != null);
        return main;
    }

    /**
     * Pops the next started activity and returns its class name, or null when nothing was started,
     * so one call both checks and consumes a start.
     */
    private static String next(ActivityMain main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutBothEntriesOpenTheLoginScreen() {
        ActivityMain main = dataTab();
        main.findViewById(R.id.lyt_statistic_analysis).performClick();
        assertEquals(ActivityLogin.class.getName(), next(main));
        main.findViewById(R.id.lyt_driving_behavior).performClick();
        assertEquals(ActivityLogin.class.getName(), next(main));
    }

    @Test
    public void loggedInStatisticAnalysisOpensWithExclusiveWeekAndMonthTabs() {
        TestSupport.registerUser("secret1");
        ActivityMain main = dataTab();
        main.findViewById(R.id.lyt_driving_behavior).performClick();
        assertEquals(main.getString(R.string.function_is_developing), ShadowToast.getTextOfLatestToast());
        // Null confirms the driving behavior entry queued no intent.
        assertNull(next(main));

        main.findViewById(R.id.lyt_statistic_analysis).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityStatisticAnalysis.class.getName(), intent.getComponent().getClassName());
        ActivityStatisticAnalysis statistic = Robolectric.buildActivity(ActivityStatisticAnalysis.class, intent).setup().get();
        // Week is selected on opening; each click selects its own tab and deselects the other,
        // checked in both directions.
        assertTrue(statistic.findViewById(R.id.txt_week).isSelected());
        assertFalse(statistic.findViewById(R.id.txt_month).isSelected());
        statistic.findViewById(R.id.txt_month).performClick();
        assertFalse(statistic.findViewById(R.id.txt_week).isSelected());
        assertTrue(statistic.findViewById(R.id.txt_month).isSelected());
        statistic.findViewById(R.id.txt_week).performClick();
        assertTrue(statistic.findViewById(R.id.txt_week).isSelected());
        assertFalse(statistic.findViewById(R.id.txt_month).isSelected());
        statistic.findViewById(R.id.lyt_back).performClick();
        assertTrue(statistic.isFinishing());
    }
}
