/*
 * Static helpers that run NineOldAndroids property animations on a view: a scale pulse and two
 * vertical translations.
 */
package net.norbenix.util;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @功能描述 动画辅助类
 */
public class AnimationUtil {

    public static void aniZoomIn(View view) {
        // Scale rises from 0.9 to 1.3 and settles back to 1.0 on both axes, with all 14 keyframes
        // in 20 ms.
        float[] scale = new float[]{.9f, .92f, .94f, .96f, .98f, 1.f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.f};
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", scale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", scale);
        set.playTogether(animatorX, animatorY);
        set.setDuration(20);
        set.start();
    }

    public static void upDown(View view) {
        AnimatorSet upDown = new AnimatorSet();
        upDown.playSequentially(
                ObjectAnimator.ofFloat(view, "translationY", 0, -70, 0)
        );
        upDown.setDuration(800);
        upDown.start();
    }

    public static void upGone(View view) {
        AnimatorSet upGone = new AnimatorSet();
        // Shifts translationY from 1 to 0 pixels over 800 ms; visibility is not changed.
        upGone.playSequentially(ObjectAnimator.ofFloat(view, "translationY", 1, 0));
        upGone.setDuration(800);
        upGone.start();
    }
}
