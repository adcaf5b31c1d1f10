/*
 * Checks the rent address picker, which centres on the phone's last known position and lists
 * places around the map centre. It follows a drag of the map, switches city through the same list
 * and searches by keyword. The last pick finishes the activity with the address and its
 * coordinates as the result. The drag is computed from Web Mercator pixels at zoom 16, so it
 * relies on the wait for that zoom.
 */
package com.bravario.aircarowner.ui.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.PoiItem;
import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.testsupport.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ActivityRentAddressSetTest {

    /** World pixels (x, y) of a point at zoom 16, Web Mercator, as a map draws it. */
    private static double[] pixels(double latitude, double longitude) {
        // At zoom 16 the world is 256 × 2^16 = 16 777 216 pixels wide, so latitude 0, longitude 0
        // lands at (8 388 608, 8 388 608), the middle.
        double size = 256 * Math.pow(2, 16);
        double sin = Math.sin(Math.toRadians(latitude));
        return new double[] {(longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private static void touch(MapView map, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String first(ListView list) {
        return ((PoiItem) list.getAdapter().getItem(0)).getTitle();
    }

    @Test
    public void findsPlacesAroundThePhoneWhereTheMapIsDraggedAndByCityAndKeyword() {
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(31.2304);
        phone.setLongitude(121.4737);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        ActivityRentAddressSet activity = Robolectric.buildActivity(ActivityRentAddressSet.class).setup().get();
        TextView city = activity.findViewById(R.id.txt_city);
        ListView list = activity.findViewById(R.id.list_address);
        MapView map = activity.findViewById(R.id.aMap);
        // Waits for the camera to reach zoom 16 as well as for the first search, because the drag
        // below converts degrees to pixels at that zoom.
        TestSupport.waitUntil(() -> map.getMap().getCameraPosition().zoom == 16 && list.getAdapter().getCount() > 0);
        assertEquals("上海", city.getText().toString());
        assertEquals("人民广场", first(list));

        // Drag the map so that 东方明珠 comes to its centre: the places around it, nearest first.
        CameraPosition camera = map.getMap().getCameraPosition();
        double[] from = pixels(camera.target.latitude, camera.target.longitude);
        double[] to = pixels(31.2397, 121.4998);
        // Moving the finger by the centre's pixels minus the target's pixels shifts the map
        // content by that amount, which puts the target where the centre was; 2000 is an arbitrary
        // starting point.
        touch(map, MotionEvent.ACTION_DOWN, 2000, 2000);
        touch(map, MotionEvent.ACTION_MOVE, (float) (2000 + from[0] - to[0]), (float) (2000 + from[1] - to[1]));
        touch(map, MotionEvent.ACTION_UP, (float) (2000 + from[0] - to[0]), (float) (2000 + from[1] - to[1]));
        TestSupport.waitUntil(() -> "东方明珠".equals(first(list)));
        assertEquals("陆家嘴中心绿地", ((PoiItem) list.getAdapter().getItem(1)).getTitle());

        activity.findViewById(R.id.lyt_city).performClick();
        // Opening the city chooser reuses the address list to show six cities; row 2 switches to
        // 广州市, and a new search then fills the list again.
        assertEquals(6, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals("广州市", city.getText().toString());
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 9 && "广州塔".equals(first(list)));

        ((EditText) activity.findViewById(R.id.edit_address)).setText("步行街");
        // Typing a keyword narrows the search in the chosen city to two places; row 1 is the one
        // returned.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ActivityRentAddressSet.RESULT_CODE_ADDRESS, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("广州市荔湾区上下九步行街", result.getStringExtra(ActivitySentRentInfo.ADDRESS));
        assertEquals(23.1170, result.getDoubleExtra(ActivitySentRentInfo.LATITUDE, 0), 1e-9);
        assertEquals(113.2508, result.getDoubleExtra(ActivitySentRentInfo.LONGITUDE, 0), 1e-9);
    }
}
