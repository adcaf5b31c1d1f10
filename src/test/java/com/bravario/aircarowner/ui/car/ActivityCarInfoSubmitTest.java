/*
 * Drives the car registration form through its picker dialogs and text fields, submits it, and
 * checks both the toast and the car the server stores. The first test fills every field and
 * expects the activity to finish with the car activated and the car list reloaded. The second
 * clicks submit after each field is filled, which pins the order of the validation messages, and
 * ends with the server refusing a plate that is already registered. Both wait for the brand list
 * first because the brand dialog is built from it.
 */
package com.bravario.aircarowner.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.model.action.UserAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityCarInfoSubmitTest {

    /**
     * Reads the label that a picker dialog writes back into the form.
     */
    private static String text(ActivityCarInfoSubmit activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void activatesTheCarChosenInTheDialogs() {
        TestSupport.registerUser("secret1");
        TestSupport.waitUntil(() -> !TestSupport.model().getConfigAction().getCarBrandModel().getBrand_list().isEmpty());
        // a form opened and closed before takes no part in this one's submit
        ActivityController<ActivityCarInfoSubmit> closed = Robolectric.buildActivity(ActivityCarInfoSubmit.class).setup();
        closed.get().findViewById(R.id.lyt_back).performClick();
        // Runs the first form through its whole lifecycle so that only the second instance is
        // alive when submit is pressed.
        closed.pause().stop().destroy();
        ActivityCarInfoSubmit activity = Robolectric.buildActivity(ActivityCarInfoSubmit.class).setup().get();

        activity.findViewById(R.id.txt_plate_number).performClick();
        TestSupport.pickInDialog(R.id.wheelProvince, 17, R.id.wheelLetter, 2);
        assertEquals("桂C", text(activity, R.id.txt_plate_number));
        // The lowercase leading letter is there for the uppercasing checked further down.
        String typed = "a" + TestSupport.newPlate().substring(3);
        ((EditText) activity.findViewById(R.id.edit_plate_number)).setText(typed);

        activity.findViewById(R.id.lyt_brand_model).performClick();
        TestSupport.pickInDialog(R.id.wheelBrand, 1, R.id.wheelModel, 1);
        assertEquals("丰田 凯美瑞", text(activity, R.id.txt_brand_model));

        activity.findViewById(R.id.lyt_register_time).performClick();
        TestSupport.pickInDialog(R.id.wheelYear, 10, R.id.wheelMonth, 5, R.id.wheelDay, 14);
        // Wheel rows count from zero and the year wheel counts back from the current year: year
        // row 10, month row 5 and day row 14 give the current year minus 10, June and the 15th.
        String registered = (Calendar.getInstance().get(Calendar.YEAR) - 10) + "-06-15";
        assertEquals(registered, text(activity, R.id.txt_register_time));

        activity.findViewById(R.id.lyt_carriable_sum).performClick();
        TestSupport.pickInDialog(R.id.wheelItem, 2);
        assertEquals("5人", text(activity, R.id.txt_carriable_sum));

        activity.findViewById(R.id.lyt_gearbox).performClick();
        ListView gearboxes = ShadowDialog.getLatestDialog().findViewById(R.id.list_item);
        // Row 1 of the gearbox list is the automatic one; the server stores it as gear_box "2", as
        // checked below.
        gearboxes.performItemClick(gearboxes.getAdapter().getView(1, null, gearboxes), 1, 1);
        assertEquals("自动挡", text(activity, R.id.txt_gearbox));

        ((EditText) activity.findViewById(R.id.edit_carriage_number)).setText("LFV2A21K8G4000777");
        ((EditText) activity.findViewById(R.id.edit_activate_code)).setText("K7Q9");
        activity.findViewById(R.id.btn_next_step).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.car_info_submitted), ShadowToast.getTextOfLatestToast());
        // Exactly one toast: neither the closed form nor the filled one showed a validation
        // message.
        assertEquals(1, ShadowToast.shownToastCount());

        // The whole plate is uppercased; the car list is reloaded from the server.
        String plate = ("桂C" + typed).toUpperCase();
        UserAction userAction = TestSupport.model().getUserAction();
        TestSupport.waitUntil(() -> userAction.getCarList().stream().anyMatch(c -> c.getCar_no().equals(plate)));
        Car car = userAction.getCarList().get(0);
        assertEquals(plate, car.getCar_no());
        assertEquals("丰田", car.getBrand());
        assertEquals("凯美瑞", car.getModel());
        assertEquals(registered, car.getReg_time());
        assertEquals("5", car.getCarriable());
        assertEquals("2", car.getGear_box());
        assertEquals("LFV2A21K8G4000777", car.getVin());
        // The device id is derived from the activation code typed above, so K7Q9 gives BOX-K7Q9.
        assertEquals("BOX-K7Q9", car.getDev_id());
        // The car action's current car is switched to the newly activated one.
        assertEquals(plate, TestSupport.model().getCarAction().getCar().getCar_no());
    }

    @Test
    public void checksEachFieldInTurnAndShowsTheServersReasonForATakenPlate() {
        TestSupport.registerUser("secret1");
        String taken = TestSupport.activateCar();
        TestSupport.waitUntil(() -> !TestSupport.model().getConfigAction().getCarBrandModel().getBrand_list().isEmpty());
        ActivityCarInfoSubmit activity = Robolectric.buildActivity(ActivityCarInfoSubmit.class).setup().get();
        EditText plate = activity.findViewById(R.id.edit_plate_number);
        plate.setText("1234");
        // Each clickShows expects the message for the next missing or wrong field, so the steps
        // below must keep the form's validation order: plate, brand and model, register time,
        // seats, gearbox, carriage number, activation code.
        TestSupport.clickShows(activity, R.id.btn_next_step, R.string.please_input_correct_plate_number);
        // Only the part after the two-character prefix is typed and the prefix is left to the
        // form, so the submitted plate is expected to match the one activateCar registered.
        plate.setText(taken.substring(2));
        TestSupport.clickShows(activity, R.id.btn_next_step, R.string.please_choose_brand_and_model_first);
        activity.findViewById(R.id.lyt_brand_model).performClick();
        TestSupport.pickInDialog();
        TestSupport.clickShows(activity, R.id.btn_next_step, R.string.register_time_cant_be_empty);
        activity.findViewById(R.id.lyt_register_time).performClick();
        TestSupport.pickInDialog();
        TestSupport.clickShows(activity, R.id.btn_next_step, R.string.please_input_car_carriable_sum_first);
        activity.findViewById(R.id.lyt_carriable_sum).performClick();
        TestSupport.pickInDialog();
        TestSupport.clickShows(activity, R.id.btn_next_step, R.string.please_select_gearbox_type_first);
        activity.findViewById(R.id.lyt_gearbox).performClick();
        ListView gearboxes = ShadowDialog.getLatestDialog().findViewById(R.id.list_item);
        gearboxes.performItemClick(gearboxes.getAdapter().getView(0, null, gearboxes), 0, 0);
        TestSupport.clickShows(activity, R.id.btn_next_step, R.string.carriage_number_cant_be_empty);
        ((EditText) activity.findViewById(R.id.edit_carriage_number)).setText("LFV2A21K8G4000778");
        TestSupport.clickShows(activity, R.id.btn_next_step, R.string.activate_code_cant_be_empty);

        ((EditText) activity.findViewById(R.id.edit_activate_code)).setText("K7Q8");
        activity.findViewById(R.id.btn_next_step).performClick();
        TestSupport.waitUntil(() -> "该车牌号已登记".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The refused submit added no car, and the activity stays open so the plate can be
        // changed.
        assertEquals(1, TestSupport.model().getUserAction().getCarList().size());
    }
}
