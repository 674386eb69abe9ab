/*
 * Picks a place and returns it to the caller. With both gisx and gisy extras it starts from that
 * point at once; otherwise it asks for a fix and waits for receiveLocation. Either way show
 * records the current choice in point, and a LocSearchFragment is added for searching by name. A
 * search pick or the confirm button writes the point to the GPS prefs and finishes with RESULT_OK
 * and the point under "address".
 */
package net.quamebex.android.gps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.MapUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.gps.bean.GpsPoint;
import net.quamebex.androidscnh.R;

/**
 * Place picker: shows the current place (or the one given as the double extras gisx/gisy), lets
 * the user search a place name, and returns the chosen place as a GpsPoint under "address", its
 * GPS point also in prefs GPS eventlatitude/eventlongitude.
 */
public class BdLocationActivity extends BaseActivity {
    private TextView tvAddress;
    /**
     * The place confirm returns; null until a given point, a fix or a search pick sets it.
     */
    private GpsPoint point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bd_location);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        Intent it = getIntent();
        // Both extras are needed. A given point has no address, so its name is the coordinate
        // text, e.g. "116.4,39.9".
        if (it.hasExtra("gisx") && it.hasExtra("gisy")) {
            BDLocation location = new BDLocation();
            location.setLongitude(it.getDoubleExtra("gisx", 0));
            location.setLatitude(it.getDoubleExtra("gisy", 0));
            show(location.getLongitude() + "," + location.getLatitude(), location.getLongitude(), location.getLatitude());
            addSearch(location);
        } else {
            tvAddress.setText("定位中…");
            initLocate();
            getMyLocation();
        }
    }

    @Override
    protected void receiveLocation(BDLocation location) {
        // Falls back to "longitude,latitude" text when the fix carries no address.
        String name = location.getAddrStr() != null ? location.getAddrStr() : location.getLongitude() + "," + location.getLatitude();
        show(name, location.getLongitude(), location.getLatitude());
        // The check keeps later fixes from adding a second search fragment to the container; they
        // only update the shown place.
        if (getFragmentManager().findFragmentById(R.id.fl_search) == null) {
            addSearch(location);
        }
    }

    private void show(String name, double gisx, double gisy) {
        point = new GpsPoint(name, gisx, gisy);
        tvAddress.setText(name);
    }

    private void addSearch(BDLocation location) {
        LocSearchFragment fragment = LocSearchFragment.newInstance();
        Bundle args = new Bundle();
        args.putParcelable("location", location);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.fl_search, fragment).commit();
    }

    /** A place picked from the search list. */
    public void searchSelected(SuggestionResult.SuggestionInfo info) {
        if (info.pt == null) {
            toastShort("该地点没有坐标");
            return;
        }
        // Search points come in the map's coordinates, and bd2gps turns them into GPS before they
        // are stored.
        LatLng gps = MapUtil.getInstance().bd2gps(info.pt);
        show(info.key, gps.longitude, gps.latitude);
        // A search pick returns at once, without waiting for the confirm button.
        confirm(null);
    }

    /** Returns the place shown. */
    public void confirm(View view) {
        if (point == null) {
            toastShort("尚未定位");
            return;
        }
        // Latitude and longitude are stored as text, made by concatenating each double with an
        // empty string.
        getSharedPreferences("GPS", Context.MODE_PRIVATE).edit()
                .putString("eventlatitude", point.getGisy() + "")
                .putString("eventlongitude", point.getGisx() + "").commit();
        setResult(RESULT_OK, new Intent().putExtra("address", point));
        finish();
    }
}
