// Stand-in for Material Components' SwipeDismissBehavior, which is not served here: only the members
// that app.ui.swipe.SwipeBehaviorConfig sets, under the names it uses.
package com.google.android.material.behavior;

public class SwipeDismissBehavior<V> {

    /** Swipe distance, as a fraction of the view's width, at which the view starts to fade. */
    public float e;

    /** Swipe distance, as a fraction of the view's width, at which the view is fully faded. */
    public float f;

    /** The swipe direction: 0 lets the view be swiped either way. */
    public int c_4;

    /** Clamps value into min..max. */
    public static float C(float min, float value, float max) {
        return Math.min(Math.max(min, value), max);
    }
}
