/*
 * Builds loggable text for an exception by trying its message, then its localized message, then
 * toString, and returns "null" for a null exception.
 */
package com.my.hustlecastle;

public class ExceptionUtils {
    public static String getMessage(Exception e) {
        if (e == null)
            return "null";

        String message = e.getMessage();
        if (message != null)
            return message;

        message = e.getLocalizedMessage();
        if (message != null)
            return message;

        return e.toString();
    }
}
