/*
 * Robolectric tests for the location picker screen and the background location service, run
 * against the backend that BackendTest provides. Before every test the app is granted
 * fine-location permission, and most tests then feed a simulated position. The picker tests check
 * the GPS shared preferences and the GpsPoint returned in the result intent under "address". The
 * service tests check the backend's users and positions tables, the reporting interval and the
 * teardown on destroy.
 */
package net.quamebex.android.gps;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.MapUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;

import net.norbenix.util.ShareUtil;
import net.quamebex.android.app.BackendTest;
import net.quamebex.android.gps.bean.GpsPoint;
import net.quamebex.androidscnh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class LocationTest extends BackendTest {
    /**
     * Coordinates used as the simulated position; every comparison against them allows a 1e-5
     * tolerance.
     */
    private static final double LAT = 26.0745, LNG = 119.2965;

    @Before
    public void grantLocation() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Reads a coordinate that the code under test saved as a string in the named preferences file.
     * The "0" default parses to 0.0, so a missing key fails the comparison instead of throwing.
     */
    private double pref(String name, String key) {
        return Double.parseDouble(ShareUtil.getString(context, name, key, "0"));
    }

    @Test
    public void pickerShowsTheCurrentFixAndReturnsIt() {
        BdLocationActivity picker = Robolectric.buildActivity(BdLocationActivity.class).setup().get();
        fix(LAT, LNG);
        // Polls until the picker has attached its search fragment before the saved preferences are
        // read.
        await(() -> picker.getFragmentManager().findFragmentById(R.id.fl_search) != null);
        assertEquals(LAT, pref("GPS", "eventlatitude"), 1e-5);
        assertEquals(LNG, pref("GPS", "eventlongitude"), 1e-5);
        // confirm is called with a null View, so it must not use its argument; the test expects
        // RESULT_OK and a GpsPoint under "address".
        picker.confirm(null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        GpsPoint point = (GpsPoint) shadowOf(picker).getResultIntent().getSerializableExtra("address");
        // getGisy carries the latitude, so the returned point matches the position the picker
        // stored.
        assertEquals(LAT, point.getGisy(), 1e-5);
        assertEquals(point.getName(), ((TextView) picker.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void pickerStartsAtTheGivenPointAndReturnsASearchedPlace() {
        // gisx carries the longitude and gisy the latitude, following GpsPoint's naming.
        Intent start = new Intent(context, BdLocationActivity.class).putExtra("gisx", LNG).putExtra("gisy", LAT);
        BdLocationActivity picker = Robolectric.buildActivity(BdLocationActivity.class, start).setup().get();
        await(() -> picker.getFragmentManager().findFragmentById(R.id.fl_search) != null);
        assertNotNull(picker.findViewById(R.id.etSearch));
        SuggestionResult.SuggestionInfo place = new SuggestionResult.SuggestionInfo();
        place.key = "三坊七巷";
        // The suggestion's point is converted into the map library's coordinate system. The
        // preferences are expected to hold the unconverted input, which holds only if the picker
        // reverses that conversion before saving.
        place.pt = MapUtil.getInstance().gps2bd(new LatLng(26.0865, 119.2913));
        picker.searchSelected(place);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        GpsPoint point = (GpsPoint) shadowOf(picker).getResultIntent().getSerializableExtra("address");
        assertEquals("三坊七巷", point.getName());
        assertEquals(26.0865, pref("GPS", "eventlatitude"), 1e-5);
        assertEquals(119.2913, pref("GPS", "eventlongitude"), 1e-5);
    }

    @Test
    public void serviceSendsEachFixAndAdoptsTheServersInterval() {
        // User u1 gets a server-side interval of 30 seconds. The service starts at 60000 ms and
        // should switch to 30 × 1000 = 30000 ms after reporting a position.
        backend.state.find("users", "id", "u1").put("posinterval", "30");
        BdLocationService service = Robolectric.buildService(BdLocationService.class).create().get();
        assertEquals(60000, service.getSpan());
        fix(LAT, LNG);
        // Awaiting the new span covers the round trip of the first position post.
        await(() -> service.getSpan() == 30000);
        List<Map<String, Object>> positions = backend.state.table("positions");
        assertEquals(1, positions.size());
        assertEquals("u1", positions.get(0).get("personid"));
        assertEquals(LAT, Double.parseDouble((String) positions.get(0).get("gisy")), 1e-5);
        // The service keeps the last position under the plain longitude key, not the event keys
        // that the picker writes.
        assertEquals(LNG, pref("GPS", "longitude"), 1e-5);
    }

    @Test
    public void aDestroyedServiceStopsLocatingAndIsNoLongerTheRunningOne() {
        // The service is created and destroyed at once. The static instance must be cleared, and
        // no listener may remain registered with the platform LocationManager.
        Robolectric.buildService(BdLocationService.class).create().destroy();
        assertNull(BdLocationService.instance());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
