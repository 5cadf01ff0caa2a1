/*
 * Holds MIFARE Classic keys A and B for each sector, loaded from a properties asset through the
 * context kept by MobilibFactory. reset must run before hasSector or authenticateSector for each
 * card. It empties both maps and refills them, so keys from an earlier load never remain.
 * authenticateSector tries key A, then key B, and returns whether either opened the sector.
 */
package com.renvoza.lib;

import android.nfc.tech.MifareClassic;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The sector keys of the card, read from the settings file assets/claves.properties shipped with
 * the app: "sector.N.A" and "sector.N.B" hold the keys A and B of sector N, 12 hex characters
 * each. A sector with neither key cannot be read.
 *
 * <p>newInstance runs before MobilibFactory.setContext, so the file is read by reset, once the
 * context is known, and read again for every card.</p>
 */
public class Claves {

    static final String FICHERO = "claves.properties";

    /**
     * Maps a sector number to its key bytes. A sector missing from both maps has no key, so
     * hasSector is false for it.
     */
    private final Map<Integer, byte[]> clavesA = new HashMap<>();
    private final Map<Integer, byte[]> clavesB = new HashMap<>();

    private Claves() {
    }

    public static Claves newInstance() {
        return new Claves();
    }

    /**
     * Called once per card, before any sector is authenticated: loads the keys from the
     * settings file.
     *
     * @throws IOException when the file cannot be read
     */
    public void reset() throws IOException {
        Properties properties = new Properties();
        // Needs MobilibFactory.context to be set. Try-with-resources closes the asset stream even
        // when load fails.
        try (InputStream is = MobilibFactory.context.getAssets().open(FICHERO)) {
            properties.load(is);
        }
        // The maps are cleared only after the file has loaded, so a failed read leaves the
        // previous keys in place.
        clavesA.clear();
        clavesB.clear();
        for (String name : properties.stringPropertyNames()) {
            // Splits the property name on dots, e.g. "sector.3.B" gives {"sector", "3", "B"}.
            // Names of another shape are skipped, and a last part other than A or B stores
            // nothing.
            String[] parts = name.split("\\.");
            if (parts.length != 3 || !parts[0].equals("sector"))
                continue;
            // The value is trimmed so that spaces around the hex text do not reach hexToBytes.
            byte[] key = hexToBytes(properties.getProperty(name).trim());
            if (parts[2].equals("A"))
                clavesA.put(Integer.parseInt(parts[1]), key);
            else if (parts[2].equals("B"))
                clavesB.put(Integer.parseInt(parts[1]), key);
        }
    }

    /** Whether the settings file gives a key for the sector. */
    public boolean hasSector(int sector) {
        return clavesA.containsKey(sector) || clavesB.containsKey(sector);
    }

    /**
     * Authenticates the sector with its key A and, failing that, with its key B.
     *
     * @return true when one of the keys opened the sector
     * @throws IOException when the card is lost
     */
    public boolean authenticateSector(int sector, MifareClassic mfc) throws IOException {
        byte[] a = clavesA.get(sector);
        // When key A is missing or rejected, key B is tried. A sector with neither key returns
        // false without asking the card.
        if (a != null && mfc.authenticateSectorWithKeyA(sector, a))
            return true;
        byte[] b = clavesB.get(sector);
        return b != null && mfc.authenticateSectorWithKeyB(sector, b);
    }

    private static byte[] hexToBytes(String hex) {
        // Uses two hex characters per byte: 12 characters give 6 bytes, and "1F" becomes 31.
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++)
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return key;
    }
}
