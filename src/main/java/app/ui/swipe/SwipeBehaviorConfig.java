/*
 * Configures a swipe-dismiss behaviour: fading starts at 10% and ends at 60% of the swipe
 * distance, and swipes run start-to-end only.
 */
package app.ui.swipe;

import com.google.android.material.behavior.SwipeDismissBehavior;

public class SwipeBehaviorConfig {
	public SwipeBehaviorConfig(SwipeDismissBehavior<?> behavior) {
		behavior.setStartAlphaSwipeDistance(0.1f);
		behavior.setEndAlphaSwipeDistance(0.6f);
		behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
	}
}
