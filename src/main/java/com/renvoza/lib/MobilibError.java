/*
 * Immutable pairing of an EnumErrores kind with an optional Throwable. The two-argument
 * constructor passes a null cause, so getCause then returns null.
 */
package com.renvoza.lib;

/**
 * An error that ended a read: its kind and, when known, its cause.
 */
public class MobilibError {

    private final EnumErrores error;
    private final Throwable cause;

    /**
     * @param reader the reader that reports the error
     */
    public MobilibError(MobilibReader reader, EnumErrores error) {
        this(reader, error, null);
    }

    public MobilibError(MobilibReader reader, EnumErrores error, Throwable cause) {
        this.error = error;
        this.cause = cause;
    }

    public EnumErrores getError() {
        return error;
    }

    public Throwable getCause() {
        return cause;
    }
}
