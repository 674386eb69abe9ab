/*
 * Sizes the text view to its estimated wrapped text height instead of TextView's own: onMeasure
 * keeps the measured width and replaces the height with getMaxLineHeight's line count times one
 * font line, plus compound padding.
 */
package net.norbenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ViewPagerTextView extends TextView {
    private Context context;
    public ViewPagerTextView(Context context) {
        super(context);
        this.context = context;
    }

    public ViewPagerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ViewPagerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first, because getMaxLineHeight divides by the measured width
        // it sets.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLayout() != null) {
            int height = (int) Math.ceil(getMaxLineHeight(getText().toString()))
                    + getCompoundPaddingTop() + getCompoundPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private float getMaxLineHeight(String str) {
        int maxWidthLine = 1;
        float width = getMeasuredWidth();
        // Without line breaks, the count is the whole text's pixel width over the view width,
        // rounded up. For example, 250 px of text in a 100 px view gives 3 lines, and empty text
        // gives 0.
        maxWidthLine = (int) Math.ceil(getPaint().measureText(str) / width);
        if (str.contains("\n")) {
            String[] lines = str.split("\r?\n", -1);
            // Count wrapped lines per explicit line instead of for the whole text; an empty line
            // still takes one line
            maxWidthLine = 0;
            for (String line : lines) {
                maxWidthLine += Math.max(1, (int) Math.ceil(getPaint().measureText(line) / width));
            }
        }
        // Each line counts as descent minus ascent; ascent is negative, so this is the full glyph
        // height without leading.
        return maxWidthLine * (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent);
    }
}
