package net.quamebex.android.gps.bean;

import java.io.Serializable;

/**
 * A picked place: its name and GPS point (gisx = longitude, gisy = latitude).
 */
public class GpsPoint implements Serializable {
    private String name;
    private double gisx;
    private double gisy;

    public GpsPoint(String name, double gisx, double gisy) {
        this.name = name;
        this.gisx = gisx;
        this.gisy = gisy;
    }

    public String getName() {
        return name;
    }

    public double getGisx() {
        return gisx;
    }

    public double getGisy() {
        return gisy;
    }
}
