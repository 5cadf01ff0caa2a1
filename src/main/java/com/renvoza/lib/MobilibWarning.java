/*
 * Immutable note of a non-fatal problem: its EnumErrores kind and a text message, collected in the
 * card's list of warnings.
 */
package com.renvoza.lib;

/**
 * A problem that did not stop the read (e.g. an unreadable validation history): the card is still
 * delivered, with this warning in Tarjeta.getWarnings().
 */
public class MobilibWarning {

    private final EnumErrores error;
    private final String message;

    public MobilibWarning(EnumErrores error, String message) {
        this.error = error;
        this.message = message;
    }

    public EnumErrores getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
