package net.norbenix.util;

import android.content.Context;

/**
 * @功能描述 屏幕尺寸
 */
public class ScreenUtil {
    private final Context context;

    private ScreenUtil(Context context) {
        this.context = context;
    }

    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
