/*
 * Stand-in for a MIFARE Classic 1K card held to the phone (a device that tests cannot have):
 * a Robolectric shadow of android.nfc.tech.MifareClassic plus the Tag that carries the card.
 *
 * The card is its 1024 bytes of memory (64 blocks of 16 bytes), carried in the Tag's
 * MifareClassic extras. As on a real card, the keys of sector s are in its trailer, block
 * 4 * s + 3: key A in bytes 0-5, key B in bytes 10-15 (access bits are not checked: either key
 * opens the data blocks). MifareClassic.get(Tag) stays Android's own: null unless the Tag has the
 * MifareClassic tech. connect / close / isConnected come from Robolectric's ShadowBasicTagTechnology.
 */
package standin.nfc;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.util.Arrays;

@Implements(MifareClassic.class)
public class ShadowMifareClassic extends ShadowBasicTagTechnology {

    private static final String MEMORY = "standin.nfc.memory";

    @RealObject
    private MifareClassic realMifareClassic;

    /** Sector opened by the last successful authentication, -1 for none. */
    private int authenticatedSector = -1;

    /**
     * A tag for a MIFARE Classic 1K card with this memory (1024 bytes); its id is the UID in the
     * first 4 bytes of block 0.
     */
    public static Tag newTag(byte[] memory) {
        Bundle classic = new Bundle();
        classic.putByteArray(MEMORY, memory.clone());
        return Tag.createMockTag(Arrays.copyOf(memory, 4),
                new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[]{nfcA((short) 0x08), classic}, 0L);
    }

    /** A tag that is NfcA only (e.g. a MIFARE Ultralight): not a MIFARE Classic card. */
    public static Tag newTagWithoutClassic(byte[] id) {
        return Tag.createMockTag(id, new int[]{TagTechnology.NFC_A}, new Bundle[]{nfcA((short) 0x00)}, 0L);
    }

    private static Bundle nfcA(short sak) {
        Bundle b = new Bundle();
        b.putShort("sak", sak);
        b.putByteArray("atqa", new byte[]{0x04, 0x00});
        return b;
    }

    @Implementation
    protected boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
        return authenticate(sector, key, 0);
    }

    @Implementation
    protected boolean authenticateSectorWithKeyB(int sector, byte[] key) throws IOException {
        return authenticate(sector, key, 10);
    }

    private boolean authenticate(int sector, byte[] key, int keyOffset) {
        checkConnected();
        int trailer = (4 * sector + 3) * 16;
        byte[] stored = Arrays.copyOfRange(memory(), trailer + keyOffset, trailer + keyOffset + 6);
        authenticatedSector = Arrays.equals(stored, key) ? sector : -1;
        return authenticatedSector == sector;
    }

    /** A block of the authenticated sector; a trailer reads with key A as zeros. */
    @Implementation
    protected byte[] readBlock(int blockIndex) throws IOException {
        checkConnected();
        // This stub checks no range before the sector test. Android's MifareClassic throws
        // IndexOutOfBoundsException for a block below 0 or at least 256. Here such an index fails
        // only on the sector test or when copyOfRange runs off the memory.
        if (blockIndex / 4 != authenticatedSector)
            throw new IOException("Transceive failed: sector " + blockIndex / 4 + " not authenticated");
        byte[] block = Arrays.copyOfRange(memory(), blockIndex * 16, blockIndex * 16 + 16);
        if (blockIndex % 4 == 3)
            Arrays.fill(block, 0, 6, (byte) 0);
        return block;
    }

    private void checkConnected() {
        if (!isConnected())
            throw new IllegalStateException("Call connect() first!");
    }

    private byte[] memory() {
        return realMifareClassic.getTag().getTechExtras(TagTechnology.MIFARE_CLASSIC).getByteArray(MEMORY);
    }
}
