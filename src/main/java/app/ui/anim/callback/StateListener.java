/*
 * Receives each new value with its state and whether to redraw.
 */
package app.ui.anim.callback;

public interface StateListener<S> {
	void update(S state, float value, boolean redraw);
}
