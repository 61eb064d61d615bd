/*
 * Turns a float value into a display string.
 */
package app.ui.anim.callback;

public interface FloatFormatter {
	String format(float value);
}
