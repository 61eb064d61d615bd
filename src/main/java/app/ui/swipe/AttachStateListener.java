/*
 * Mirrors a view's attach-to-window and detach-from-window callbacks.
 */
package app.ui.swipe;

import android.view.View;

public interface AttachStateListener {
	void onViewAttachedToWindow(View v);
	void onViewDetachedFromWindow(View v);
}
