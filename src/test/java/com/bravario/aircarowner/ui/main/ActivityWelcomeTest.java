/*
 * Robolectric tests for the launcher splash ActivityWelcome. The first test confirms the launcher
 * intent resolves to it, then checks that a phone fix is turned into a location with a city, kept
 * both in LocationAction and in SharedPreferences. After one second of looper time the splash
 * finishes and starts ActivityMain, which opens on the control tab. Without a known position the
 * location failure message is reported, nothing is saved, and the splash still moves on.
 */
package com.bravario.aircarowner.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.LocationAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.control.FragmentControl;
import com.bravario.aircarowner.util.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ActivityWelcomeTest {

    @Test
    public void launcherLocatesThePhoneThenOpensMainOnTheControlTab() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so the check finds its own launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(ActivityWelcome.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2305);   // 人民广场, 上海市
        fix.setLongitude(121.4736);
        // The last known GPS fix on the shadow LocationManager serves as the phone's position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ActivityWelcome splash = Robolectric.buildActivity(ActivityWelcome.class, launch).setup().get();
        LocationAction locationAction = TestSupport.model().getLocationAction();
        // The city arrives asynchronously and is awaited; the coordinates are then checked as
        // given.
        TestSupport.waitUntil(() -> "上海市".equals(locationAction.getLocation().getCity()));
        assertEquals(31.2305, locationAction.getLocation().getLatitude(), 1e-9);
        com.bravario.aircarowner.bean.Location saved = SharedPreferencesUtil.getLocation(app);
        assertEquals("上海市", saved.getCity());
        assertEquals(121.4736, saved.getLongitude(), 1e-9);
        // The lookup alone does not close the splash; it leaves on its timer.
        assertFalse(splash.isFinishing());

        // Advancing the main looper by 1000 ms lets the splash's delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        assertTrue(main.findViewById(R.id.lyt_control).isSelected());
        assertTrue(ActivityMainTest.shown(main) instanceof FragmentControl);
    }

    @Test
    public void withoutAPositionNothingIsSavedAndTheSplashStillMovesOn() {
        // The recorder is attached before the splash is built so the LocationAction_startLocation
        // failure is not missed; awaitFailure returns its message.
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        TestSupport.model().getLocationAction().attach(recorder);
        ActivityWelcome splash = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        assertEquals("无法获取手机位置，请开启定位服务", recorder.awaitFailure(Operation.LocationAction_startLocation));
        // A failed lookup saves no location, so the stored value stays null.
        assertNull(SharedPreferencesUtil.getLocation(RuntimeEnvironment.getApplication()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
