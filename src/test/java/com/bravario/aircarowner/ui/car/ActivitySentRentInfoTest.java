/*
 * Fills in the rent window, address and parking detail of an activated car and checks what the
 * server stores, then checks the messages for incomplete or too short input. The time dialog lists
 * dates from today on, so the tests move the default time zone to put local time near noon and
 * restore it afterwards. Expected strings are built with the same Calendar and TimeUtil the screen
 * uses. The address comes either from a real run of the address picker, whose result is handed
 * back with receiveResult, or from a hand-made result intent.
 */
package com.bravario.aircarowner.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.bean.Car;
import com.bravario.aircarowner.testsupport.AppTestRunner;
import com.bravario.aircarowner.util.TimeUtil;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivitySentRentInfoTest {
    /**
     * Captured once when the class loads, before any test changes the default zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** The time wheels list today's slots from now on; the phone's zone is set so that now is around noon. */
    @Before
    public void aroundNoon() {
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // An offset of 12 - utcHour makes the local hour 12: at 03 UTC the zone becomes +09. The
        // offset stays within −11…+12, which ZoneOffset accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /** Turns the wheels of the time dialog the last click opened and confirms it. */
    private static void pickTime(int date, int hour, int minute) {
        TestSupport.pickInDialog(R.id.wheelDate, date, R.id.wheelHour, hour, R.id.wheelMinute, minute);
    }

    /**
     * Calendar.getInstance reads the default zone set in aroundNoon, so the date matches the one
     * the screen computes.
     */
    private static String dayFromNow(int days, String time) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return TimeUtil.dateStringFrom(day) + " " + time;
    }

    private static String text(ActivitySentRentInfo activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void setsTheRentWindowAddressAndParkingDetail() {
        TestSupport.registerUser("secret1");
        TestSupport.activateCar();
        ActivitySentRentInfo activity = Robolectric.buildActivity(ActivitySentRentInfo.class).setup().get();

        activity.findViewById(R.id.lyt_start_time).performClick();
        // Date row 1 is tomorrow and minute row 3 is :30, as the expected 09:30:00 shows, so
        // minutes step by ten; the hours of a future day start from 00.
        pickTime(1, 9, 3);
        String start = dayFromNow(1, "09:30:00");
        assertEquals(TimeUtil.monthDayTimeOf(start), text(activity, R.id.txt_start_time));
        // From start + 30 minutes: after "no limit", row 1 is tomorrow, row 2 the day after, its hours from 00.
        activity.findViewById(R.id.lyt_end_time).performClick();
        pickTime(2, 18, 0);
        String end = dayFromNow(2, "18:00:00");
        assertEquals(TimeUtil.monthDayTimeOf(end), text(activity, R.id.txt_end_time));

        activity.findViewById(R.id.lyt_rent_address).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ActivityRentAddressSet addressSet = Robolectric.buildActivity(ActivityRentAddressSet.class, request.intent)
                .setup().get();
        ListView places = addressSet.findViewById(R.id.list_address);
        // The keyword is typed only after the first search has filled the list.
        TestSupport.waitUntil(() -> places.getAdapter().getCount() > 0);  // the places around the map's centre
        ((EditText) addressSet.findViewById(R.id.edit_address)).setText("南京");
        TestSupport.waitUntil(() -> places.getAdapter().getCount() == 2);
        places.getAdapter().getView(0, null, places).performClick();
        assertEquals(ActivityRentAddressSet.RESULT_CODE_ADDRESS, shadowOf(addressSet).getResultCode());
        // Robolectric does not carry the result between the two activities itself, so the picker's
        // result code and intent are passed to the form by hand.
        shadowOf(activity).receiveResult(request.intent, shadowOf(addressSet).getResultCode(),
                shadowOf(addressSet).getResultIntent());
        assertEquals("上海市黄浦区南京路步行街", text(activity, R.id.txt_rent_address));

        ((EditText) activity.findViewById(R.id.edit_park_lot)).setText("地下一层A区12号");
        activity.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.car_rent_info_update_success), ShadowToast.getTextOfLatestToast());

        TestSupport.reloadCars();
        Car car = TestSupport.model().getCarAction().getCar();
        assertEquals(start, car.getAvail_time_from());
        assertEquals(end, car.getAvail_time_to());
        // A fixed end time is stored with no_limit "0", and setting the window leaves the car not
        // rentable.
        assertEquals("0", car.getNo_limit());
        assertEquals("上海市黄浦区南京路步行街", car.getAddress());
        assertEquals("地下一层A区12号", car.getAddress2());
        // The coordinates come from the place picked in the address picker.
        assertEquals(31.2358, car.getLatitude(), 1e-9);
        assertEquals(121.4811, car.getLongitude(), 1e-9);
        assertFalse(car.isRentable());
    }

    @Test
    public void refusesAMissingEndOrAddressAShortParkingDetailAndAWindowUnderHalfAnHour() {
        TestSupport.registerUser("secret1");
        TestSupport.activateCar();
        ActivitySentRentInfo activity = Robolectric.buildActivity(ActivitySentRentInfo.class).setup().get();
        // With nothing chosen, the end time is the first field checked.
        TestSupport.clickShows(activity, R.id.btn_submit, R.string.please_select_correct_end_time);

        activity.findViewById(R.id.lyt_end_time).performClick();
        pickTime(0, 0, 0);
        assertEquals(activity.getString(R.string.no_limit), text(activity, R.id.txt_end_time));
        TestSupport.clickShows(activity, R.id.btn_submit, R.string.please_input_rent_car_address);

        activity.findViewById(R.id.lyt_rent_address).performClick();
        // A hand-made result replaces running the picker; only its extras and result code matter
        // to the form.
        Intent picked = new Intent().putExtra(ActivitySentRentInfo.ADDRESS, "上海市黄浦区外滩")
                .putExtra(ActivitySentRentInfo.LATITUDE, 31.24).putExtra(ActivitySentRentInfo.LONGITUDE, 121.4905);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                ActivityRentAddressSet.RESULT_CODE_ADDRESS, picked);
        ((EditText) activity.findViewById(R.id.edit_park_lot)).setText("B2层");
        // "B2层" is three characters, fewer than the five the message requires.
        TestSupport.clickShows(activity, R.id.btn_submit, R.string.detail_park_lot_can_not_less_than_five);

        // End tomorrow 00:00 (row 0 "no limit", row 1 today), then a start at that very minute.
        activity.findViewById(R.id.lyt_end_time).performClick();
        pickTime(2, 0, 0);
        String startShown = text(activity, R.id.txt_start_time);
        activity.findViewById(R.id.lyt_start_time).performClick();
        // Start row 1 is tomorrow, so start and end are both tomorrow 00:00, a window of zero
        // minutes.
        pickTime(1, 0, 0);
        assertEquals(activity.getString(R.string.rent_time_should_not_less_than_half_hour),
                ShadowToast.getTextOfLatestToast());
        // The refused start does not replace the start time shown before.
        assertEquals(startShown, text(activity, R.id.txt_start_time));
        assertFalse(activity.isFinishing());
    }
}
