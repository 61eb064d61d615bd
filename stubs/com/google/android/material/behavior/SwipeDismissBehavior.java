// Stand-in for Material Components' SwipeDismissBehavior, which is not served here: only the members
// that app.ui.swipe.SwipeBehaviorConfig calls.
package com.google.android.material.behavior;

public class SwipeDismissBehavior<V> {

    /** Lets the view be swiped only from start to end. */
    public static final int SWIPE_DIRECTION_START_TO_END = 0;

    /** Swipe distance, as a fraction of the view's width, at which the view starts to fade. */
    float alphaStartSwipeDistance;

    /** Swipe distance, as a fraction of the view's width, at which the view is fully faded. */
    float alphaEndSwipeDistance;

    int swipeDirection;

    public void setStartAlphaSwipeDistance(float fraction) {
        alphaStartSwipeDistance = clamp(0f, fraction, 1f);
    }

    public void setEndAlphaSwipeDistance(float fraction) {
        alphaEndSwipeDistance = clamp(0f, fraction, 1f);
    }

    public void setSwipeDirection(int direction) {
        swipeDirection = direction;
    }

    /** Clamps value into min..max. */
    static float clamp(float min, float value, float max) {
        return Math.min(Math.max(min, value), max);
    }
}
