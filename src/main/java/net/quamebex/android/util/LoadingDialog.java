/*
 * A borderless, title-less progress dialog that shows the message passed to the constructor;
 * outside taps are ignored, but the back key can cancel it.
 */
package net.quamebex.android.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import net.quamebex.androidscnh.R;

public class LoadingDialog extends Dialog {
    private TextView TvState;
    private int colorResource = android.R.color.transparent;

    public LoadingDialog(Context context, String msg) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws because content
        // has already been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(colorResource);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        this.setContentView(R.layout.dialog_loading_circle);
        TvState = (TextView) this.findViewById(R.id.tv_dialog_state);
        TvState.setText(msg);
    }

}
