/*
 * Holds at most one shared LoadingDialog. Each show method builds and shows a dialog only when
 * none is held. hideProgress dismisses and clears the dialog, so the next show call can build a
 * new one for the given context.
 */
package net.quamebex.android.util;

import android.content.Context;

public class DialogUtils {


    /**
     * 显示进度条
     */
    private static LoadingDialog loadingDialog;


    //显示加载进度
    public static void showLoadProgress(Context context) {
        // A show call made while a dialog is held is ignored and keeps the first message; a dialog
        // cancelled with back still counts as held until hideProgress runs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "加载中...");
            loadingDialog.show();
        }
    }
    //显示提交进度
    public static void showSubmitProgress(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "提交中...");
            loadingDialog.show();
        }
    }
    //显示指定文字的进度
    public static void showProgress(Context context, String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, message);
            loadingDialog.show();
        }
    }

    public static void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


}
