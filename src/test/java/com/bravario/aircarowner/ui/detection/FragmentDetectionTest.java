/*
 * Robolectric test for the detection tab as the login state changes. It registers a user, submits
 * a car through UserAction and logs out before building ActivityMain. It then checks that the
 * login prompt shows and both entries lead to login, that logging in hides the prompt and shows
 * the car's brand and model, and that logging out or a new user without a car resets the view.
 * Login and logout go through UserAction directly, and the tab follows the model's events.
 */
package com.bravario.aircarowner.ui.detection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.ui.main.ActivityMain;
import com.bravario.aircarowner.ui.personal.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FragmentDetectionTest {

    private static ActivityMain detectionTab() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.lyt_detection).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.lyt_not_login) != null);
        return main;
    }

    @Test
    public void loginPromptUntilLoggedInThenTheCarNameAndTheInDevelopmentNote() {
        String phone = TestSupport.registerUser("secret1");
        UserAction userAction = TestSupport.model().getUserAction();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        userAction.attach(recorder);
        // The plate is '京D' plus the phone number from its seventh character on: for a phone
        // '13800001234' it would be '京D01234'.
        userAction.submitCar("京D" + phone.substring(6), "丰田", "卡罗拉", "2020-05-01", 5, 1, "LFV00000000000001",
                "AC" + phone, Operation.UserAction_submitCar);
        recorder.await(Operation.UserAction_submitCar);
        // Awaiting listMycar after submitCar shows the car list is refreshed once the car is
        // submitted.
        recorder.await(Operation.UserAction_listMycar);
        userAction.logout(Operation.UserAction_logout);

        ActivityMain main = detectionTab();
        View notLogin = main.findViewById(R.id.lyt_not_login);
        assertEquals(View.VISIBLE, notLogin.getVisibility());
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.lyt_detect).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Login is not awaited through a recorder; the prompt's visibility change is awaited
        // instead.
        userAction.login(phone, "secret1", Operation.UserAction_login);
        TestSupport.waitUntil(() -> notLogin.getVisibility() == View.GONE);
        TextView carName = main.findViewById(R.id.txt_car_name);
        // The car name is brand and model joined with no space.
        TestSupport.waitUntil(() -> "丰田卡罗拉".equals(carName.getText().toString()));
        assertEquals(View.VISIBLE, carName.getVisibility());
        main.findViewById(R.id.lyt_detect).performClick();
        assertEquals(main.getString(R.string.function_is_developing), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        userAction.logout(Operation.UserAction_logout);
        // The prompt must return within the logout call, since nothing is awaited.
        assertEquals(View.VISIBLE, notLogin.getVisibility());

        // A newly registered user without a car sees no car name.
        TestSupport.registerUser("secret2");
        // Registering shows the tab as logged in, and a user without a car leaves the car name
        // empty.
        assertEquals(View.GONE, notLogin.getVisibility());
        assertEquals("", carName.getText().toString());
    }
}
