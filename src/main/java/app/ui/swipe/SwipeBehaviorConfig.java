package app.ui.swipe;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Sets up the given behavior once, in the constructor, and keeps no reference to it.
 */
public class SwipeBehaviorConfig {
	public SwipeBehaviorConfig(SwipeDismissBehavior<?> behavior) {
		behavior.e = SwipeDismissBehavior.C(0f, 0.1f, 1f);
		behavior.f = SwipeDismissBehavior.C(0f, 0.6f, 1f);
		behavior.c_4 = 0;
	}
}
