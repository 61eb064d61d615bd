/*
 * Pins down with JUnit what the classes under e are expected to do. For a's static checks, it
 * tests the exceptions, their messages and where their stack traces start. For b, it tests the
 * ints yielded for a given start, end and step. For c_2, it tests how emptiness, equality, hash
 * and text follow from its two bounds.
 */
package e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import e.c.a.a;
import e.d.b;
import e.d.c_2;
import kotlin.UninitializedPropertyAccessException;

public class ShardsTest {

    // The trace must start at the caller, here a lambda in this class
    private static <T extends Throwable> String thrownMessage(Class<T> type, ThrowingRunnable call) {
        T thrown = assertThrows(type, call);
        // A lambda's body compiles into a method of ShardsTest, so this passes only when no frame
        // of the called check is left above the caller.
        assertEquals(ShardsTest.class.getName(), thrown.getStackTrace()[0].getClassName());
        return thrown.getMessage();
    }

    @Test
    public void nullChecksThrowWithTheirMessagesAndATraceFromTheCaller() {
        // Non-null arguments must pass silently; an exception here fails the test before the null
        // cases run.
        a.a("set");
        a.b("set", "x");
        a.c("set", "p");
        thrownMessage(NullPointerException.class, () -> a.a(null));
        assertEquals("x must not be null", thrownMessage(NullPointerException.class, () -> a.b(null, "x")));
        String message = thrownMessage(NullPointerException.class, () -> a.c(null, "p"));
        // Only the fixed prefix and suffix are compared; the method named between them is left
        // open.
        assertTrue(message, message.startsWith("Parameter specified as non-null is null: method "));
        assertTrue(message, message.endsWith(", parameter p"));
        assertEquals("lateinit property foo has not been initialized",
                thrownMessage(UninitializedPropertyAccessException.class, () -> a.e("foo")));
    }

    private static List<Integer> drain(b iterator) {
        List<Integer> values = new ArrayList<>();
        while (iterator.hasNext()) {
            values.add(iterator.nextInt());
        }
        return values;
    }

    @Test
    public void progressionStepsToItsEndThenThrows() {
        b iterator = new b(1, 5, 2);
        assertEquals(Arrays.asList(1, 3, 5), drain(iterator));
        assertThrows(NoSuchElementException.class, iterator::nextInt);
        assertFalse(new b(5, 1, 1).hasNext());
        assertEquals(Arrays.asList(5, 3, 1), drain(new b(5, 1, -2)));
        // An end that no step lands on stops at the last value before it
        assertEquals(Arrays.asList(1, 3, 5), drain(new b(1, 6, 2)));
        // From 6 by -2 the values are 6, 4 and 2; the next, 0, lies past the end 1, so iteration
        // stops at 2.
        assertEquals(Arrays.asList(6, 4, 2), drain(new b(6, 1, -2)));
    }

    @Test
    public void rangeIsEmptyEqualsHashesAndPrintsByItsBounds() {
        assertFalse(new c_2(3, 3).isEmpty());
        assertTrue(new c_2(4, 3).isEmpty());
        assertEquals(new c_2(2, 6), new c_2(2, 6));
        assertNotEquals(new c_2(2, 6), new c_2(2, 7));
        assertNotEquals(new c_2(2, 6), new c_2(6, 2));
        // Both ranges have their start above their end, so both are empty and compare equal
        // despite different bounds; an empty range hashes to -1.
        assertEquals(new c_2(6, 2), new c_2(9, 0));
        assertEquals(-1, new c_2(6, 2).hashCode());
        assertEquals(31 * 2 + 6, new c_2(2, 6).hashCode());
        assertEquals("2..6", new c_2(2, 6).toString());
    }
}
