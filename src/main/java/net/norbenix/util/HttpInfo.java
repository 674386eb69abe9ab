package net.norbenix.util;

/**
 * @功能描述 服务器地址: set from MainActivity's fields (server ip and port) before the web shell opens.
 */
public class HttpInfo {
    private static final HttpInfo instance = new HttpInfo();
    private String ip = "127.0.0.1";
    private int port = 80;
    private boolean https = false;

    public static HttpInfo getInstance() {
        return instance;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isHttps() {
        return https;
    }

    /** The SIP domain of the video phone: the same server. */
    public String getLinphoneDomain() {
        return ip;
    }
}
