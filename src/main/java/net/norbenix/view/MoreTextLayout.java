/*
 * Collapsible container whose first child is a LinearLayout of rows. Once initHeight has run after
 * layout, it clips that child to the height of the first layoutLine rows and appends an inflated
 * more/hide bar below it. initWithAttrs reads layoutLine from XML, and initHeight measures the
 * collapsed and full heights into limitHeight and allHeight. A click anywhere on the layout then
 * animates the first child's height between those two values, rotates the arrow and swaps the
 * label. Clicks do nothing until initHeight has found more rows than layoutLine.
 */
package net.norbenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norbenix.R;
import net.norbenix.util.DensityUtils;

public class MoreTextLayout extends LinearLayout {
    /**
     * Set only by initHeight, and only when there are more rows than layoutLine; the click handler
     * checks it before doing anything.
     */
    private boolean enableExpand;
    protected int layoutLine;
    private View btn;
    private ImageView ivExpand;
    private TextView tvExpand;
    /**
     * Summed height of the rows before index layoutLine, while allHeight sums all rows. Both
     * include each row's top and bottom margins and start at zero.
     */
    private int limitHeight;
    private int allHeight;

    public MoreTextLayout(Context context, AttributeSet attrs) {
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
        // Inflated without a parent and attached only by initHeight as the last child, so child 0
        // stays the row container.
        btn = inflate(getContext(), R.layout.layout_text_more, null);
        ivExpand = (ImageView) btn.findViewById(R.id.iv_downUp);
        tvExpand = (TextView) btn.findViewById(R.id.tv_moreHide);

    }

    /**
     * Needs real row heights, so it must run after the rows are laid out. Example: layoutLine 2
     * and four rows of height 40, each with margins 5 and 5, give limitHeight 100 (captured when i
     * reaches 2) and allHeight 200.
     */
    public void initHeight(){
        if (((LinearLayout)getChildAt(0)).getChildCount() > layoutLine) {
            if (btn.getParent() == null) {
                addView(btn);
            }
            enableExpand = true;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getChildAt(0).getLayoutParams();
            for (int i = 0; i < ((LinearLayout)getChildAt(0)).getChildCount(); i++) {
                // The snapshot is taken before row i is added, so it covers exactly rows 0 to
                // layoutLine-1.
                if (i==layoutLine){
                    limitHeight = allHeight;
                    }
                allHeight += ((LinearLayout)getChildAt(0)).getChildAt(i).getHeight();
                LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) ((LinearLayout)getChildAt(0)).getChildAt(i).getLayoutParams();
                allHeight += pp.topMargin+pp.bottomMargin;
            }
            params.height = limitHeight;
            getChildAt(0).setLayoutParams(params);
        }
    }

    protected void initWithAttrs(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MoreTextLayout);
        layoutLine = t.getInt(R.styleable.MoreTextLayout_layoutLine, 1);
        t.recycle();
    }

    protected void bindListener() {
        this.setOnClickListener(new OnClickListener() {
            boolean isExpand;

            @Override
            public void onClick(View v) {
                if (enableExpand) {
                    isExpand = !isExpand;
                    // Stopping any running height animation first makes startValue the height it
                    // had reached, so the new animation continues from there instead of jumping.
                    MoreTextLayout.this.clearAnimation();
                    final int startValue = MoreTextLayout.this.getChildAt(0).getHeight();
                    final int deltaValue;

                    if (isExpand) {
                        deltaValue =allHeight - startValue;
                        RotateAnimation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(200);
                        anim.setFillAfter(true);
                        ivExpand.startAnimation(anim);
                        tvExpand.setText("收起");
                    } else {
                        deltaValue = limitHeight - startValue;
                        RotateAnimation anim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(200);
                        anim.setFillAfter(true);
                        ivExpand.startAnimation(anim);
                        tvExpand.setText("查看更多");
                    }
                    Animation animation = new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getChildAt(0).getLayoutParams();
                            // Linear step from startValue toward the target; at interpolatedTime 1
                            // the height equals allHeight or limitHeight.
                            params.height = (int) (startValue + deltaValue * interpolatedTime);
                            getChildAt(0).setLayoutParams(params);
                        }
                    };
                    animation.setDuration(200);
                    MoreTextLayout.this.startAnimation(animation);

                }
            }
        });
    }
}
