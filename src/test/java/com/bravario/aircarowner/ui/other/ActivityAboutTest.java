/*
 * Robolectric tests for the screens that open web pages: the about screen, reached from the
 * personal center, shows the version and opens the usage and FAQ pages, and the register screen
 * opens the platform agreement. The opensWebPage helper clicks a row, builds the ActivityWebView
 * the click started, and checks its title, the URL its WebView last loaded, and that back finishes
 * it.
 */
package com.bravario.aircarowner.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.main.ActivityMain;
import com.bravario.aircarowner.ui.personal.ActivityRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ActivityAboutTest {

    /** Opens the web view the click started and checks its title bar and the page it loads. */
    private static void opensWebPage(Activity from, int id, String title, String url) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), intent.getComponent().getClassName());
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        assertEquals(title, ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
        // The URL is read from Robolectric's shadow WebView, which records the last URL passed to
        // it.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.lyt_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aboutFromThePersonalCenterShowsTheVersionAndOpensTheHelpPages() {
        // The about row lives in the personal center, which the mine tab shows only when logged
        // in, so a user is registered first.
        TestSupport.registerUser("secret1");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.lyt_mine).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.txt_about) != null);
        main.findViewById(R.id.txt_about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAbout.class.getName(), intent.getComponent().getClassName());

        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, intent).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        opensWebPage(about, R.id.lyt_use, "使用说明", "http://www.carrental.example/app/airplus-howto.html");
        opensWebPage(about, R.id.lyt_issue, "常见问题", "http://www.carrental.example/app/airplus-qa.html");
    }

    @Test
    public void registerScreenOpensThePlatformAgreement() {
        // The register screen is built directly, with no login or main screen.
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        opensWebPage(register, R.id.lyt_protocol, "平台协议", "http://www.carrental.example/app/airplus-protocol.html");
    }
}
