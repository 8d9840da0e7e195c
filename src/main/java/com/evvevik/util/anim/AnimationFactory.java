/*
 * Builds the flipper's horizontal slide animations: each public method passes a start and end
 * offset to one helper, which makes a 300 ms TranslateAnimation with no vertical movement.
 */
package com.evvevik.util.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the list and web view flipper.
 */
public final class AnimationFactory {

    public static Animation slideInFromLeft() {
        return slide(-1f, 0f);
    }

    public static Animation slideOutToRight() {
        return slide(0f, 1f);
    }

    public static Animation slideInFromRight() {
        return slide(1f, 0f);
    }

    public static Animation slideOutToLeft() {
        return slide(0f, -1f);
    }

    /**
     * Offsets are fractions of the parent's width, so -1 starts one full width to the left and 0
     * is the view's resting place.
     */
    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300);
        return animation;
    }
}
