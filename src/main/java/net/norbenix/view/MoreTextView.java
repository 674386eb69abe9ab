/*
 * Collapsible text block whose first child is a TextView created in code. Whenever its text
 * changes to more lines than textLine, the TextView is clipped to textLine lines and an inflated
 * more/hide bar is appended below. setText feeds the TextView, and the TextWatcher decides whether
 * collapsing applies. A click anywhere on the layout animates the text height between the
 * collapsed and full line counts, rotates the arrow and swaps the label. textLine comes from XML
 * via initWithAttrs and defaults to 1.
 */
package net.norbenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norbenix.R;
import net.norbenix.util.DensityUtils;

public class MoreTextView extends LinearLayout {
    private TextView tvContent;
    private boolean enableExpand;
    protected int textLine;
    private ImageView ivExpand;
    private TextView tvExpand;
    private boolean isExpand;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initWithAttrs(context, attrs);
        bindListener();
    }

    protected void init() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.content_bg);
        setPadding(DensityUtils.dip2px(getContext(), 10),
                DensityUtils.dip2px(getContext(), 10),
                DensityUtils.dip2px(getContext(), 10),
                DensityUtils.dip2px(getContext(), 10));
        // Kept local but captured by the watcher, which attaches it at most once by checking
        // whether it already has a parent.
        final View btn = inflate(getContext(), R.layout.layout_text_more, null);
        ivExpand = (ImageView) btn.findViewById(R.id.iv_downUp);
        tvExpand = (TextView) btn.findViewById(R.id.tv_moreHide);
        tvContent = new TextView(getContext());
        // Adds 2 dp between lines; the height math below uses getLineHeight, so the collapsed and
        // expanded sizes follow this spacing.
        tvContent.setLineSpacing(DensityUtils.dip2px(getContext(), 2), 1.0f);
        addView(tvContent);
        tvContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (tvContent.getLayout() == null) {
                    // Not laid out yet, so there is no line count: check again after the layout.
                    tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tvContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            afterTextChanged(s);
                        }
                    });
                    return;
                }
                // There is no reverse path: text that later shrinks back to textLine lines or
                // fewer leaves enableExpand and the bar as they were.
                if (tvContent.getLineCount() > textLine) {
                    if (btn.getParent() == null) {
                        addView(btn);
                    }
                    // Collapsed height is line height times textLine, so 30 px lines with textLine
                    // 3 give 90 px. Child 0 is tvContent because it was added first.
                    enableExpand = true;
                    ((TextView)getChildAt(0)).setHeight(((TextView) (getChildAt(0))).getLineHeight() * textLine);
                    // New text starts collapsed, with the arrow and label to match.
                    if (isExpand) {
                        isExpand = false;
                        ivExpand.clearAnimation();
                        tvExpand.setText("查看更多");
                    }
                }
            }
        });
    }

    public void setText(CharSequence text) {
        tvContent.setText(text);

    }

    protected void initWithAttrs(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MoreTextView);
        textLine = t.getInt(R.styleable.MoreTextView_textLine, 1);
        t.recycle();
    }

    protected void bindListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableExpand) {
                    isExpand = !isExpand;
                    // Cancels any running animation so that startValue is the height reached so
                    // far.
                    MoreTextView.this.clearAnimation();
                    final int startValue = tvContent.getHeight();
                    final int deltaValue;

                    if (isExpand) {
                        // Full height is lineCount times line height; 8 lines of 30 px from a 90
                        // px start give a delta of 150.
                        deltaValue = tvContent.getLineCount() * tvContent.getLineHeight() - startValue;
                        RotateAnimation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(200);
                        anim.setFillAfter(true);
                        ivExpand.startAnimation(anim);
                        tvExpand.setText("收起");
                    } else {
                        // Returns to the same textLine-based height that the watcher set.
                        deltaValue = tvContent.getLineHeight() * textLine - startValue;
                        RotateAnimation anim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(200);
                        anim.setFillAfter(true);
                        ivExpand.startAnimation(anim);
                        tvExpand.setText("查看更多");
                    }
                    Animation animation = new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // setHeight fixes the TextView to an exact pixel height on each frame,
                            // interpolated linearly over 200 ms.
                            tvContent.setHeight((int) (startValue + deltaValue * interpolatedTime));
                        }
                    };
                    animation.setDuration(200);
                    MoreTextView.this.startAnimation(animation);

                }
            }
        });
    }
}
