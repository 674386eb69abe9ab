package net.norbenix.util;

import net.quamebex.android.base.BaseApplication;

/**
 * @功能描述 服务器地址拼接, read from HttpInfo on every call
 */
public class HttpUtil {

    /** The server root without the trailing slash: prefix of "/..." paths in the server's HTML. */
    public static String getBaseURL() {
        HttpInfo info = HttpInfo.getInstance();
        return (info.isHttps() ? "https://" : "http://") + info.getIp() + ":" + info.getPort();
    }

    /** The server root with the trailing slash, to which the relative "jfs/..." paths are appended. */
    public static String getPCURL() {
        return getBaseURL() + "/";
    }

    /** The web app's address that MainActivity stores ("ip_address"), as it opens it. */
    public static String getWebappUrl() {
        return "http://" + ShareUtil.getString(BaseApplication.context, "PASSNAME", "ip_address", "");
    }

    public static String getVersionXML() {
        return "jfs/ecssp/mobile/version.xml";
    }
}
