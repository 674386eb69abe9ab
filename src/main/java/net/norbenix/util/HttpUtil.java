package net.norbenix.util;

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

    public static String getWebappUrl() {
        return getPCURL();
    }

    public static String getVersionXML() {
        return "jfs/ecssp/mobile/version.xml";
    }
}
