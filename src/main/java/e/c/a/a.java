/*
 * Null checks that throw NullPointerException with a message naming the parameter or describing
 * the value, plus a thrower for an uninitialised property. Each thrower first passes its exception
 * to d, which drops every stack frame up to and including the last one from this class, so the
 * trace starts in the calling code.
 */
package e.c.a;

import java.util.Arrays;

public class a {

    public static void a(Object value) {
        if (value == null) {
            NullPointerException exception = new NullPointerException();
            d(exception);
            throw exception;
        }
    }

    public static void c(Object value, String paramName) {
        if (value == null) {
            // Index 0 is getStackTrace and 1 this method, so 2 is the method that was passed null.
            StackTraceElement element = Thread.currentThread().getStackTrace()[2];
            NullPointerException exception = new NullPointerException("Parameter specified as non-null is null: method " + element.getClassName() + "." + element.getMethodName() + ", parameter " + paramName);
            d(exception);
            throw exception;
        }
    }

    public static <T extends Throwable> T d(T e) {
        String name = a.class.getName();
        StackTraceElement[] stackTrace = e.getStackTrace();
        // With no frame from this class, -1 keeps the whole trace; otherwise the copy starts after
        // the last matching frame, so frames [a, a, caller] become [caller].
        int cutElements = -1;
        int newSize = stackTrace.length;

        for (int i = 0; i < newSize; i++) {
            if (name.equals(stackTrace[i].getClassName())) {
                cutElements = i;
            }
        }

        StackTraceElement[] newStackTrace = Arrays.copyOfRange(stackTrace, cutElements + 1, newSize);
        e.setStackTrace(newStackTrace);
        return e;
    }

    public static void e(String propertyName) {
        kotlin.UninitializedPropertyAccessException exception = new kotlin.UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
        d(exception);
        throw exception;
    }


    /**
     * Unlike c, the message is built from a description of the value rather than a parameter name.
     */
    public static void b(Object value, String message) {
        if (value == null) {
            NullPointerException exception = new NullPointerException(message + " must not be null");
            d(exception);
            throw exception;
        }
    }

}
