// Stand-in for RxUI's RxProgressBar (the library is on no registry here): a horizontal progress
// bar from 0 to 100 that dims while stopped.
package com.vondear.rxui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RxProgressBar extends ProgressBar {
    public RxProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setStop(boolean stop) {
        setAlpha(stop ? 0.5f : 1f);
    }

    public void finishLoad() {
        setStop(false);
        setProgress(getMax());
    }

    public void reset() {
        setStop(false);
        setProgress(0);
    }
}
