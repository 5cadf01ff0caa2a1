/*
 * Checked exception carrying a message and, optionally, the exception it wraps.
 */
package com.renvoza.lib;

/**
 * Cause carried by a MobilibError: says what failed while reading a card or a dump.
 */
public class MobilibException extends Exception {

    public MobilibException(String message) {
        super(message);
    }

    public MobilibException(String message, Throwable cause) {
        super(message, cause);
    }
}
