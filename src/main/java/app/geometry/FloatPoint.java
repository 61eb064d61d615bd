/*
 * Mutable pair of float coordinates, set at construction, changeable later.
 */
package app.geometry;

public final class FloatPoint {
    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
