// Stand-in for the Baidu map SDK's SuggestionSearch (the SDK is on no registry here): the place
// names come from the platform Geocoder, looked up as "<city> <keyword>", and reach the listener
// on the main thread. Needs SDKInitializer.initialize first.
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.MapUtil;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionSearch {
    private static final int MAX_RESULTS = 10;
    private final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option.keyword == null || option.keyword.trim().isEmpty()) {
            deliver(Collections.<Address>emptyList());
            return true;
        }
        String query = (option.city == null ? "" : option.city + " ") + option.keyword;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(Collections.<Address>emptyList());
                }
            });
        } else {
            // Below Android 13 the lookup runs on the calling thread and blocks it until the
            // Geocoder answers, unlike the Baidu SDK, whose request returns at once and answers
            // later through the listener.
            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocationName(query, MAX_RESULTS);
            } catch (IOException e) {
                addresses = Collections.emptyList();
            }
            deliver(addresses);
        }
        return true;
    }

    private void deliver(List<Address> addresses) {
        final List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();
        for (Address address : addresses == null ? Collections.<Address>emptyList() : addresses) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
            info.city = address.getLocality();
            info.district = address.getSubLocality();
            if (address.hasLatitude() && address.hasLongitude()) {
                info.pt = MapUtil.getInstance().gps2bd(new LatLng(address.getLatitude(), address.getLongitude()));
            }
            infos.add(info);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSuggestionResult(new SuggestionResult(infos));
            }
        });
    }
}
