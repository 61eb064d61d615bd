package e.d;

import java.util.NoSuchElementException;

/**
 * Steps from start by step and yields end only when a step lands on it exactly. For example, (1,
 * 5, 2) yields 1, 3, 5.
 */
public final class b extends kotlin.collections.IntIterator {
    public b(int start, int end, int step) {
        this.e = step;
        this.b = end;
        boolean pastEnd;
        if (step > 0) {
            pastEnd = start > end;
        } else {
            pastEnd = start < end;
        }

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
