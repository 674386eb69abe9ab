// Stand-in for the Baidu location SDK's LocationClient (the SDK is on no registry here). Location
// is a device: the fixes come from the platform LocationManager (GPS when the option opens it,
// and the network provider), delivered on the main thread. After start() or requestLocation() the
// next fix is delivered at once; with a scan span of 1000 ms or more the following ones are
// delivered no more often than that span. Fixes are converted to BD-09 for "bd09ll"; with the
// address option the platform Geocoder fills the city and address.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.mapapi.MapUtil;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean pending;
    private long lastDelivery;
    private int foregroundId;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            long now = SystemClock.elapsedRealtime();
            if (pending || option.scanSpan >= 1000 && now - lastDelivery >= option.scanSpan) {
                pending = false;
                lastDelivery = now;
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            locationManager.removeUpdates(platformListener);
            requestUpdates();
        }
    }

    public void start() {
        if (!started) {
            started = true;
            pending = true;
            requestUpdates();
        }
    }

    public void stop() {
        started = false;
        pending = false;
        locationManager.removeUpdates(platformListener);
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        pending = started;
    }

    /** Shows the given notification while locating in the foreground. */
    public void enableLocInForeground(int id, Notification notification) {
        // This only posts the notification through NotificationManager and keeps its id for
        // disableLocInForeground; unlike the Baidu SDK, which runs its location service in the
        // foreground with this notification, no service is started here.
        foregroundId = id;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(foregroundId);
        }
    }

    private void requestUpdates() {
        long interval = Math.max(option.scanSpan, 1000);
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.NETWORK_PROVIDER.equals(provider)
                    || option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                try {
                    locationManager.requestLocationUpdates(provider, interval, 0, platformListener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    android.util.Log.w("LocationClient", provider + " unavailable", e);
                }
            }
        }
    }

    private void deliver(Location fix) {
        BDLocation location = new BDLocation();
        LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
        if ("bd09ll".equals(option.coorType)) point = MapUtil.getInstance().gps2bd(point);
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        location.direction = fix.getBearing();
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    location.city = addresses.get(0).getLocality();
                    location.addrStr = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                android.util.Log.w("LocationClient", "no address", e);
            }
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
