/*
 * Walks a throwable's cause chain and reports whether any link is an instance of the given class.
 */
package io.renvaza.util;

public class ExceptionUtils {

    public static boolean isCausedBy(Throwable cause, Class clazz) {
        for (; cause != null; cause = cause.getCause()) {
            if (clazz.isInstance(cause)) {
                return true;
            }

            // A throwable that names itself as its cause ends the walk.
            if (cause == cause.getCause()) {
                return false;
            }
        }
        return false;
    }
}
