/*
 * Keeps one shared loading dialog in a static field. Each show method creates and shows it only
 * when none exists, so a second call keeps the first text. hideProgress dismisses it and clears
 * the field so the next show builds a new one.
 */
package net.norbenix.util;

import android.content.Context;

import net.quamebex.android.util.LoadingDialog;

public class DialogUtils {
	private static LoadingDialog loadingDialog;

	public static void showLoadProgress(Context context) {
		// This does nothing while a dialog exists, even if the context is different.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, "加载中...");
			loadingDialog.show();
		}
	}

	public static void showSubmitProgress(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, "提交中...");
			loadingDialog.show();
		}
	}

	public static void showProgress(Context context, String text) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, text);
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
