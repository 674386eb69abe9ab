/*
 * A base AsyncTask that shows a cancelable LoadDialogShowTag before the background work starts and
 * dismisses it in onPostExecute. Subclasses override doInBackground, which returns null by
 * default. setMyLoading(true) makes setLoadingDismiss do nothing, so a caller can keep the dialog
 * open until the task itself finishes.
 */
package net.norbenix.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import net.norbenix.view.LoadDialogShowTag;

/**
 * @ClassName: BaseAsyncTask
 * @Description: 通用的异步操作，带有Dialog
 */
public class BaseAsyncTask extends AsyncTask<Object, Object, Object> {
    private Context mContext;
    private LoadDialogShowTag dialog;
    private String tag = "加载中...";
    private boolean isMyLoading;

    /**
     * @param context
     * @param tag
     */
    public BaseAsyncTask(Context context, String tag) {
        this.mContext = context;
        this.tag = tag;
        dialog = new LoadDialogShowTag();
        dialog.setCancelable(true);
    }

    /**
     * @param context
     */
    public BaseAsyncTask(Context context) {
        this.mContext = context;
        dialog = new LoadDialogShowTag();
        dialog.setCancelable(true);
    }

    public void setMyLoading(boolean flag) {
        isMyLoading = flag;
    }

    public void setLoadingDismiss() {
        // This check is the only place isMyLoading is read. onPostExecute dismisses the dialog
        // whatever the flag is.
        if (dialog != null && !isMyLoading) {
            dialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // mContext must be an Activity, or this cast throws ClassCastException. tag is passed as
        // the second argument of show.
        dialog.show(((Activity) mContext).getFragmentManager(), tag);
    }
}
