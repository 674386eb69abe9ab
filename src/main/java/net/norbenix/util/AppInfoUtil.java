package net.norbenix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * @功能描述 应用信息
 */
public class AppInfoUtil {

    /** The app's versionCode as text ("0" when it can't be read). */
    @SuppressWarnings("deprecation")
    public String getAppversion(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
