package com.renvoza.lib;

/**
 * Kinds of failure reported by MobilibReader.
 */
public enum EnumErrores {
    /** The device has no NFC adapter. */
    PHONE_WITHOUT_NFC,
    /** The device has NFC, but it is switched off. */
    NFC_DISABLE,
    /** The card or the dump could not be read (I/O error, bad line, more than 64 blocks). */
    CARD_ERROR,
    /** Any other failure. */
    UNKNOWN_ERROR,
    /** The tag is not a MIFARE Classic card (or the device cannot read one). */
    NO_CLASSIC,
    /** A sector could not be authenticated with the keys of Claves. */
    KEY_ERROR,
    /** A field of the card could not be decoded. */
    FIELD_ERROR
}
