/*
 * Callbacks fired at the start and at the end of an action, each given its state.
 */
package app.ui.anim.callback;

public interface ActionListener<S> {
	void onStart(S state);

	void onEnd(S state);
}
