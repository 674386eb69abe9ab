/*
 * Reads the installed app's version name from the package manager through the application context.
 */
package net.quamebex.android.util;

import android.content.pm.PackageManager;

import net.quamebex.android.base.BaseApplication;

/**
 * 系统信息
 */
public class SystemUtils {

    /**
     * 当前应用的版本名（读取失败时为空）
     */
    public static String getVersionName() {
        // Relies on BaseApplication.context, which is set in the application's onCreate.
        try {
            return BaseApplication.context.getPackageManager()
                    .getPackageInfo(BaseApplication.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
