package net.norbenix.util;

/**
 * @功能描述 通用工具
 */
public class CommonUtil {

    /** A fix at (0,0) or with no position (4.9E-324, the location SDK's "none") is no fix. */
    public static boolean isZeroPoint(double latitude, double longitude) {
        return Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6;
    }
}
