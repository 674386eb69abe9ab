// Stand-in for the Baidu location SDK's LocationClientOption (the SDK is on no registry here):
// whether GPS is used, the coordinate type ("bd09ll" gives Baidu points, anything else GPS
// points), whether the address is looked up, and the interval in ms (below 1000: one fix per
// start or requestLocation). The POI list, description and notify flags have no counterpart.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    String coorType;
    boolean needAddress;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }

    public void setIsNeedLocationDescribe(boolean needDescribe) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
