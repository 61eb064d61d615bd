package e.d;

public final class c_2 extends a {

    @Override
    public boolean equals(Object other) {
        // All empty instances compare equal, whatever their bounds.
        return other instanceof c_2 && (this.isEmpty() && ((c_2) other).isEmpty() || this.b_3 == ((c_2) other).b_3 && this.c == ((c_2) other).c);
    }

    @Override
    public int hashCode() {
        // Empty instances share hash -1, which keeps hashCode consistent with equals.
        return this.isEmpty() ? -1 : 31 * this.b_3 + this.c;
    }

    @Override
    public boolean isEmpty() {
        return this.b_3 > this.c;
    }

    @Override
    public String toString() {
        return this.b_3 + ".." + this.c;
    }

    public c_2(int start, int endInclusive) {
        // The step is always 1.
        super(start, endInclusive, 1);
    }

    static {
        new c_2(1, 0);
    }
}
