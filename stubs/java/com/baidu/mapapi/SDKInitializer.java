// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is on no registry here): keeps the
// application context that the search stand-ins use.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
