/*
 * An inclusive integer range with step 1 whose equality and hash depend only on its two ends; all
 * empty ranges are equal to one another.
 */
package e.d;

public final class c_2 extends kotlin.ranges.IntProgression {

    @Override
    public boolean equals(Object other) {
        return other instanceof c_2 && (this.isEmpty() && ((c_2) other).isEmpty() || this.getFirst() == ((c_2) other).getFirst() && this.getLast() == ((c_2) other).getLast());
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1; for 3..5 the hash is 31*3+5 = 98.
        return this.isEmpty() ? -1 : 31 * this.getFirst() + this.getLast();
    }

    @Override
    public boolean isEmpty() {
        return this.getFirst() > this.getLast();
    }

    @Override
    public String toString() {
        return this.getFirst() + ".." + this.getLast();
    }

    public c_2(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    static {
        new c_2(1, 0);
    }
}
