/*
 * Checks that a connectivity broadcast starts CheckUserAndConfigService only when the network
 * comes back. networkIs fakes the active Wi-Fi state, sends the broadcast and drains the main
 * looper. The connected test then runs the started service by hand, because Robolectric only
 * records started services. It expects the service to refresh the user, pick up a newer brand list
 * and stop itself.
 */
package com.bravario.aircarowner.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.ConfigAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.service.CheckUserAndConfigService;
import com.bravario.aircarowner.testsupport.AppTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class NetWorkChangedReceiverTest {

    /**
     * Drains the main looper after the broadcast so the receiver has run, and any service it
     * starts is recorded, before the caller inspects the application.
     */
    private static Application networkIs(NetworkInfo.State state) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void networkBackRefreshesTheUserAndTheBrandList() throws Exception {
        TestSupport.registerUser("secret1");
        ConfigAction configAction = TestSupport.model().getConfigAction();
        String list = Files.readString(Path.of("stubs/server/brandlist.json"));
        // Reads the version the server currently serves so the test can first wait for it and then
        // raise it by one; the assertion fails early if the stub file has no such field.
        Matcher version = Pattern.compile("\"server_version\"\\s*:\\s*(\\d+)").matcher(list);
        assertTrue(version.find());
        int served = Integer.parseInt(version.group(1));
        TestSupport.waitUntil(() -> configAction.getCarBrandModel().getServer_version() == served);

        // meanwhile the server got a newer brand list
        Path newer = Files.createTempFile("brandlist", ".json");
        // replaceFirst rewrites the first match inside the same text, so a served value of 3
        // becomes "server_version": 4 and the rest of the list is unchanged.
        Files.writeString(newer, version.replaceFirst("\"server_version\": " + (served + 1)));
        // The property is cleared in the finally block so that later tests get the original list
        // again.
        System.setProperty("aircarowner.brandlist", newer.toString());
        try {
            Application app = networkIs(NetworkInfo.State.CONNECTED);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(CheckUserAndConfigService.class.getName(), started.getComponent().getClassName());

            TestSupport.Recorder recorder = new TestSupport.Recorder();
            // Attached before the service starts so the user refresh cannot finish before the
            // recorder listens.
            TestSupport.model().getUserAction().attach(recorder);
            CheckUserAndConfigService service = Robolectric.buildService(CheckUserAndConfigService.class, started)
                    .create().startCommand(0, 1).get();
            recorder.await(Operation.UserAction_userRefresh);
            TestSupport.waitUntil(() -> configAction.getCarBrandModel().getServer_version() == served + 1);
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            System.clearProperty("aircarowner.brandlist");
            Files.delete(newer);
        }
    }

    @Test
    public void lostNetworkStartsNothing() {
        Application app = networkIs(NetworkInfo.State.DISCONNECTED);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
