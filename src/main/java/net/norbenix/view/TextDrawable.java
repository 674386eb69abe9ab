package net.norbenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text field that shows its value beside a drawable (set in the layout) and is filled by a
 * picker on click.
 */
public class TextDrawable extends TextView {

    public TextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
