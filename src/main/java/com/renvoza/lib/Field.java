/*
 * Describes one bit range of a 16-byte block and decodes it to text. GetValue cuts the range out
 * of the block with BigInteger arithmetic. It then formats the value by Kind: decimal, zero-padded
 * hex, digit-checked BCD, or a day or minute count turned into a UTC date string. Descriptors are
 * immutable, so one instance decodes any card.
 */
package com.renvoza.lib;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One field of the card: a run of bits inside one block. Bits are counted from the most
 * significant bit of the block's first byte (bit 0) to the least significant bit of its last
 * byte (bit 127). GetValue turns the block, as 32 hex characters, into the text that
 * MobilibReader.InterpretField parses.
 */
public class Field {

    /** How the bits of a field are written as text. */
    public enum Kind {
        /** unsigned binary number, in decimal ("0", "42"); 1-bit flags are "0" or "1" */
        NUMBER,
        /** unsigned binary number, in uppercase hex, one digit per 4 bits, zero padded */
        HEX,
        /** binary coded decimal: one digit per 4 bits; a nibble above 9 cannot be parsed */
        BCD,
        /** days since 01/01/2020, as "dd/MM/yyyy"; 0 is "no date" and gives "" */
        DATE,
        /** minutes since 01/01/2020 00:00, as "dd/MM/yyyy HH:mm"; 0 is "no date" and gives "" */
        DATETIME
    }

    /** 01/01/2020 00:00 UTC: day and minute counts start here. */
    static final long EPOCH_MILLIS = 1577836800000L;

    private final String name;
    private final String mnemonico;
    /**
     * Absolute block number on the card. EnumTargets derives the sector from it as block / 4.
     */
    private final int absoluteBlock;
    final int firstBit;
    final int bitCount;
    private final Kind kind;

    public Field(String name, String mnemonico, int absoluteBlock, int firstBit, int bitCount, Kind kind) {
        this.name = name;
        this.mnemonico = mnemonico;
        this.absoluteBlock = absoluteBlock;
        this.firstBit = firstBit;
        this.bitCount = bitCount;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public String getMnemonico() {
        return mnemonico;
    }

    public int getAbsoluteBlock() {
        return absoluteBlock;
    }

    /**
     * Decodes this field from its block.
     *
     * @param hexBlock the block as 32 hex characters
     * @return the value as text, as described by the field's Kind
     * @throws NumberFormatException when the block is not hex or a BCD digit is above 9
     */
    public String GetValue(String hexBlock) {
        // Bit width of the given block: 128 for the expected 32 characters.
        int blockBits = hexBlock.length() * 4;
        // Shifts the range down to the low bits and masks it. For TGTA (first bit 56, 8 bits) the
        // shift is 128 - 56 - 8 = 64 and the mask is 0xFF. longValue keeps the low 64 bits, and
        // the widest field here has 40.
        long raw = new BigInteger(hexBlock, 16)
                .shiftRight(blockBits - firstBit - bitCount)
                .and(BigInteger.ONE.shiftLeft(bitCount).subtract(BigInteger.ONE))
                .longValue();

        switch (kind) {
            case HEX:
                return hex(raw);
            case BCD:
                String digits = hex(raw);
                // Hex digits double as BCD digits: nibbles 1, 2, 3 give "123". Any A to F digit
                // means the bits are not BCD.
                if (!digits.matches("[0-9]*"))
                    throw new NumberFormatException("BCD no valido en " + mnemonico + ": " + digits);
                return digits;
            case DATE:
                // Days are turned into minutes: raw 1 is 1440 minutes, which gives "02/01/2020".
                return raw == 0 ? "" : format("dd/MM/yyyy", raw * 24L * 60L);
            case DATETIME:
                // raw 90 gives "01/01/2020 01:30".
                return raw == 0 ? "" : format("dd/MM/yyyy HH:mm", raw);
            default:
                return Long.toString(raw);
        }
    }

    private String hex(long raw) {
        String digits = Long.toHexString(raw).toUpperCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        // Pads to one digit per started nibble. 12 bits need (12 + 3) / 4 = 3 digits, so raw 0x5
        // gives "005".
        for (int i = digits.length(); i < (bitCount + 3) / 4; i++)
            sb.append('0');
        return sb.append(digits).toString();
    }

    /** The day and minute counts are calendar values, so they are written in UTC, without shifts. */
    private static String format(String pattern, long minutes) {
        // A new formatter on each call, since SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ROOT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(EPOCH_MILLIS + minutes * 60000L));
    }
}
