// Stand-in for the Baidu location SDK's BDLocationListener (the SDK is on no registry here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
