/*
 * Builds view animations that the caller attaches and starts: four slide-and-fade sets measured in
 * the view's own height, and four rotations about its centre. Each slide set lasts 500 ms, and
 * AnimationSet(true) makes its translation and fade share one interpolator. The rotations take a
 * duration in milliseconds and set fillAfter, so the end angle stays after they finish. The hide
 * sets do not set fillAfter, so the view snaps back to its resting place when one ends unless the
 * caller hides it.
 */
package net.norbenix.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * @功能描述 动画辅助类
 */
public class AnimationsUtil {
    public static AnimationSet topVisible() {
        // Y starts one view height above its place (-1) and ends at 0 while alpha goes from 0 to
        // 1.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        return animationSet;
    }

    public static AnimationSet topHidden() {
        // Y runs from 0 to one height above while alpha falls from 1 to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        return animationSet;
    }


    public static AnimationSet bottomVisible() {
        // Y starts one view height below (1) and slides up to its place while fading in.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        return animationSet;
    }

    public static AnimationSet bottomHidden() {
        // Y runs from its place to one height below while fading out.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        return animationSet;
    }

    //旋转动画bottom2top; top2bottom;
    public static RotateAnimation bottom2top(int time_animation) {
        // Half turn, 0 to 180 degrees, so a view pointing down ends pointing up.
        RotateAnimation animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(time_animation);
        animation.setFillAfter(true);
        return animation;
    }

    public static RotateAnimation top2bottom(int time_animation) {
        // Reverses bottom2top, from 180 back to 0 degrees.
        RotateAnimation animation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(time_animation);
        animation.setFillAfter(true);
        return animation;
    }

    public static RotateAnimation folderExpand(int time_animation) {
        // Quarter turn clockwise, 0 to 90 degrees, held after it ends.
        RotateAnimation animation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(time_animation);
        animation.setFillAfter(true);
        return animation;
    }

    public static RotateAnimation folderCollapse(int time_animation) {
        // Turns back from 90 to 0 degrees.
        RotateAnimation animation = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(time_animation);
        animation.setFillAfter(true);
        return animation;
    }

}
