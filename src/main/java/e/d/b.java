package e.d;

import java.util.NoSuchElementException;

/**
 * Steps from start by step up to the last value a step reaches without passing end. For example,
 * (1, 5, 2) and (1, 6, 2) both yield 1, 3, 5.
 */
public final class b extends kotlin.collections.IntIterator {
    public b(int start, int end, int step) {
        this.e = step;
        boolean pastEnd;
        if (step > 0) {
            pastEnd = start > end;
        } else {
            pastEnd = start < end;
        }
        // The last value is end less the remainder of the distance from start; long keeps the
        // distance from overflowing.
        this.b = pastEnd ? end : end - (int) (((long) end - start) % step);

        this.c = !pastEnd;
        // An empty progression starts with c false, so hasNext is false at once.
        this.d = this.c ? start : end;
    }

    @Override
    public boolean hasNext() {
        return this.c;
    }

    @Override
    public int nextInt() {
        int value = this.d;
        if (value == this.b) {
            if (!this.c) {
                // Calling again after end has been returned throws.
                throw new NoSuchElementException();
            }

            this.c = false;
        } else {
            this.d += this.e;
        }

        return value;
    }

    public final int b;
    public boolean c;
    public int d;
    public final int e;
}
