/*
 * Builds the bytes of one test card in layout Datos_Face1. memory starts from a fixed block 0 and
 * writes each field by mnemonic through set, which finds the field's block and bit span in
 * EnumTargets.Datos_Face1.list. It then puts the keys read from the app's claves.properties asset
 * into every sector trailer. dump and tag wrap those same bytes for code that reads a text dump or
 * an NFC Tag. memory reads the asset through Robolectric's application, so it runs only inside a
 * Robolectric test.
 */
package com.renvoza.lib;

import android.nfc.Tag;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import standin.nfc.ShadowMifareClassic;

/**
 * A known card, written with the layout of EnumTargets.Datos_Face1: as memory (1024 bytes), as
 * a 64-line dump, or as a Tag for the card stand-in (ShadowMifareClassic). Sector trailers hold the
 * keys of the app's claves.properties. Values are in the constants and in memory() below.
 */
public class CardDumps {

    /**
     * This string is read as hex into TNT, so its digits are the field's value written in hex; the
     * leading zeros add nothing.
     */
    public static final String NUMERO_TARJETA = "0012345678";
    /** UID 4A1B2C3D and its check byte 40. */
    public static final String NUMERO_CHIP = "4A1B2C3D40";
    public static final String EXPIRA = "30/06/2040";

    public static byte[] memory() {
        // Arrays.copyOf pads the 16 bytes of block 0 with zeros to the card's 1024 bytes, 64
        // blocks of 16. Every bit outside block 0 that is not set below therefore stays 0.
        byte[] m = Arrays.copyOf(hex("4A1B2C3D400804006263646566676869"), 1024);
        set(m, "TNT", Long.parseLong(NUMERO_TARJETA, 16));
        set(m, "VFH", days("01/01/2024"));
        set(m, "TGTA", 1);
        set(m, "VFD", 1);
        // title 1: bono (type 1) "Bono 10 viajes" (code 1), 7 trips left
        set(m, "TF1COT", 1);
        set(m, "TF1TT", 1);
        set(m, "TF1VOTT", 1);
        set(m, "TV1SV", 7);
        // title 2: abono (type 2) "Abono mensual" (code 3), expires with the earlier load
        set(m, "TF2COT", 3);
        set(m, "TF2TT", 2);
        // top-ups: company, title, expiry, cents, trips
        recarga(m, 1, 1, 1, "31/12/2040", 0, 10);
        // A money top-up of 4250 cents and 0 trips, where the first top-up has 10 trips and 0
        // cents.
        recarga(m, 2, 2, 3, EXPIRA, 4250, 0);
        // validations: kind, title, date, company, line, validator (H5..H8 empty)
        validacion(m, 1, 1, 1, "15/03/2025 08:30", 1, 12, 1);
        validacion(m, 2, 2, 3, "14/03/2025 19:05", 1, 3, 2);
        validacion(m, 3, 1, 1, "10/03/2025 07:45", 2, 25, 1);
        validacion(m, 4, 1, 3, "09/03/2025 13:00", 1, 12, 3);

        Properties keys = new Properties();
        try (InputStream is = RuntimeEnvironment.getApplication().getAssets().open("claves.properties")) {
            keys.load(is);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The trailers are written last, so they hold the keys whatever field bits fell in them. A
        // sector missing from the properties gets the default key for both A and B.
        for (int s = 0; s < 16; s++)
            setKeys(m, s, keys.getProperty("sector." + s + ".A", "FFFFFFFFFFFF"), keys.getProperty("sector." + s + ".B", "FFFFFFFFFFFF"));
        return m;
    }

    public static String dump() {
        return dump(memory());
    }

    /** 64 lines of 32 uppercase hex characters, block 0 first. */
    public static String dump(byte[] memory) {
        StringBuilder sb = new StringBuilder();
        for (int b = 0; b < 64; b++)
            sb.append(GlobalFunctions.getHexString(Arrays.copyOfRange(memory, 16 * b, 16 * b + 16))).append('\n');
        return sb.toString();
    }

    /** The card, loaded into the card stand-in, as the Tag that NFC delivers. */
    public static Tag tag() {
        return ShadowMifareClassic.newTag(memory());
    }

    public static Tag tag(byte[] memory) {
        return ShadowMifareClassic.newTag(memory);
    }

    /** Writes keys A and B (12 hex characters each) and the transport access bits into a trailer. */
    public static void setKeys(byte[] m, int sector, String keyA, String keyB) {
        // The trailer is the sector's fourth block, 4·sector+3, so sector 2's trailer starts at
        // byte 176. Its 16 bytes are key A (6), the fixed access bytes (4) and key B (6). This
        // layout holds only when each key is 12 hex characters.
        System.arraycopy(hex(keyA + "FF078069" + keyB), 0, m, (4 * sector + 3) * 16, 16);
    }

    /** Writes the bits of a field (raw value) into the memory. */
    public static void set(byte[] m, String mnemonico, long raw) {
        for (Field f : EnumTargets.Datos_Face1.list) {
            if (!f.getMnemonico().equals(mnemonico))
                continue;
            for (int i = 0; i < f.bitCount; i++) {
                // Bits are counted from the card's first bit, most significant first within each
                // byte. For example, a 4-bit field at bit 4 of block 1 with raw 7 covers bits 132
                // to 135, all in byte 16, and sets that byte's low nibble to 0x7. Bits of raw
                // above bitCount are dropped.
                int pos = f.getAbsoluteBlock() * 128 + f.firstBit + i;
                int mask = 0x80 >> (pos % 8);
                if (((raw >> (f.bitCount - 1 - i)) & 1) != 0)
                    m[pos / 8] |= mask;
                else
                    m[pos / 8] &= ~mask;
            }
            // Only the first field with this mnemonic is written. An unknown mnemonic throws, so a
            // misspelt one fails the test at once.
            return;
        }
        throw new IllegalArgumentException(mnemonico);
    }

    private static void recarga(byte[] m, int n, int empresa, int titulo, String fecha, int cents, int viajes) {
        set(m, "C" + n + "E", empresa);
        set(m, "C" + n + "TO", titulo);
        set(m, "C" + n + "FC", days(fecha));
        set(m, "C" + n + "CI", cents);
        set(m, "C" + n + "CT", viajes);
    }

    private static void validacion(byte[] m, int n, int tipo, int titulo, String fecha, int empresa, int linea, int validadora) {
        set(m, "H" + n + "VTV", tipo);
        set(m, "H" + n + "VCT", titulo);
        set(m, "H" + n + "VFH", minutes(fecha));
        set(m, "H" + n + "VEO", empresa);
        set(m, "H" + n + "VLEPS", linea);
        set(m, "H" + n + "VLUCV", validadora);
    }

    private static long days(String date) {
        // Midnight UTC of the date, in whole days from Field.EPOCH_MILLIS; the next date gives one
        // more.
        return minutes(date + " 00:00") / (24 * 60);
    }

    private static long minutes(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT);
        // Locale.ROOT and UTC make the minute count the same on every machine, whatever its zone
        // or language.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (sdf.parse(dateTime).getTime() - Field.EPOCH_MILLIS) / 60000L;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
