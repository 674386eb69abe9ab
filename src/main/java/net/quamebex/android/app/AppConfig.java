package net.quamebex.android.app;

/**
 * 应用配置
 */
public class AppConfig {
    /** Sequence number of the JPush alias requests. */
    public static int mSEQUENCE = 0;
}
