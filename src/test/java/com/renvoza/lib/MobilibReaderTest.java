/*
 * Tests MobilibReader under Robolectric by feeding it a card image in one of two ways: as a text
 * dump through ReadByInputStream, or as an NFC tag placed in the activity's intent before
 * startForeGroundDispatch. The outcome arrives through the CardActivity listener, so tests read it
 * from the activity rather than from the reader. CardDumps supplies a known-good card image. Tests
 * copy it, change single fields or replace keys, then compare the decoded Tarjeta with assertCard
 * or check the error codes it collected.
 */
package com.renvoza.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.nfc.ShadowMifareClassic;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMifareClassic.class)
public class MobilibReaderTest {

    /**
     * Listener the reader reports to. tarjeta keeps only the latest success, while errors grows
     * with every failure reported to this activity, so a test can read several failures from one
     * activity.
     */
    public static class CardActivity extends Activity implements MobilibListener {
        Tarjeta tarjeta;
        final List<EnumErrores> errors = new ArrayList<>();

        public void onSuccess(Tarjeta t) {
            tarjeta = t;
        }

        public void onError(MobilibError e) {
            errors.add(e.getError());
        }
    }

    private CardActivity activity;
    private MobilibReader reader;

    /**
     * Builds a fresh activity each time, so tarjeta starts null and errors starts empty. Tests
     * reach the reader's adapter through reader.nfcAdapter right after this call.
     */
    private void newReader() throws Exception {
        activity = Robolectric.buildActivity(CardActivity.class).create().get();
        reader = new MobilibReader(activity);
    }

    /**
     * Returns null when the dump is rejected, because onSuccess never runs on the new activity;
     * the error codes are then in activity.errors.
     */
    private Tarjeta readDump(String dump) throws Exception {
        newReader();
        reader.ReadByInputStream(new ByteArrayInputStream(dump.getBytes()));
        return activity.tarjeta;
    }

    /**
     * Reuses the current reader and activity. tarjeta is cleared so that a failed read returns
     * null rather than the previous card, but errors is not cleared, so codes from earlier reads
     * stay in the list.
     */
    private Tarjeta readTag(Tag tag) {
        activity.tarjeta = null;
        // The tag travels in an ACTION_TECH_DISCOVERED intent. As these tests show, starting
        // dispatch is what makes the reader pick it up and report through the listener.
        activity.setIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        reader.startForeGroundDispatch();
        return activity.tarjeta;
    }

    /** A device with NFC, switched off (set before any reader asks for the adapter). */
    @Before
    public void nfcDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    private static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern).format(d);
    }

    /**
     * Checks the whole decoded card. Recharges are rendered as title, date, amount and trips; for
     * example, the bono's recharge gives 10 trips at amount 0 and the abono's costs 4250 for 0
     * trips. Validations come newest first, from 15/03 down to 09/03.
     */
    private static void assertCard(Tarjeta t) {
        assertEquals(CardDumps.NUMERO_TARJETA, t.getNumeroTarjeta());
        assertEquals(CardDumps.NUMERO_CHIP, t.getNumeroChip());
        TituloBono bono = (TituloBono) t.getTitulo1();
        assertEquals("Bono 10 viajes", bono.getTitulo());
        assertEquals(7, (int) bono.getSaldoViajesTitulo());
        assertTrue(bono.puedeViajar());
        TituloAbono abono = (TituloAbono) t.getTitulo2();
        assertEquals("Abono mensual", abono.getTitulo());
        // Dates are compared as formatted text in the default time zone, not as Date values.
        assertEquals(CardDumps.EXPIRA, fmt("dd/MM/yyyy", abono.getFechaCaducidad()));
        assertTrue(abono.puedeViajar());
        StringBuilder s = new StringBuilder();
        for (UsoRecarga r : t.getRecargas())
            s.append(r.getTitulo()).append(' ').append(fmt("dd/MM/yyyy", r.getFecha())).append(' ')
                    .append(r.getImporte()).append(' ').append(r.getViajes()).append(';');
        assertEquals("Bono 10 viajes 31/12/2040 0 10;Abono mensual 30/06/2040 4250 0;", s.toString());
        s.setLength(0);
        for (UsoValidacion v : t.getValidaciones())
            s.append(fmt("dd/MM/yyyy HH:mm", v.getFecha())).append(' ').append(v.getLinea()).append(' ')
                    .append(v.getTitulo()).append(';');
        assertEquals("15/03/2025 08:30 12 Bono 10 viajes;14/03/2025 19:05 3 Abono mensual;"
                + "10/03/2025 07:45 25 Bono 10 viajes;09/03/2025 13:00 12 Abono mensual;", s.toString());
    }

    @Test
    public void readsDump() throws Exception {
        // The trailing blank lines show that a dump followed by empty lines is still accepted.
        Tarjeta t = readDump(CardDumps.dump() + "\n\n");
        assertTrue(activity.errors.isEmpty());
        assertCard(t);
        assertTrue(t.getWarnings().isEmpty());
    }

    @Test
    public void readsCardThroughNfc() throws Exception {
        newReader();
        shadowOf(reader.nfcAdapter).setEnabled(true);
        // Stopping before any start raises no error, which the empty errors check below confirms.
        assertFalse(reader.isActive()); // before any start: inactive, and stopping does nothing
        reader.stopForeGroundDispatch();
        assertCard(readTag(CardDumps.tag()));
        assertTrue(reader.isActive());
        assertTrue(activity.errors.isEmpty());

        // New keys at 3 cover the titles, so the whole read fails: the listener gets KEY_ERROR and
        // no card.
        byte[] lockedTitles = CardDumps.memory();
        CardDumps.setKeys(lockedTitles, 3, "111111111111", "222222222222");
        assertNull(readTag(CardDumps.tag(lockedTitles)));
        assertEquals(EnumErrores.KEY_ERROR, activity.errors.get(0));

        // New keys at 11 cover only the history. The card is still delivered, with no validations
        // and KEY_ERROR as a warning on the card, and errors keeps its single earlier entry
        // because a warning does not reach onError.
        byte[] lockedHistory = CardDumps.memory();
        CardDumps.setKeys(lockedHistory, 11, "111111111111", "222222222222");
        Tarjeta t = readTag(CardDumps.tag(lockedHistory));
        assertEquals(CardDumps.NUMERO_CHIP, t.getNumeroChip());
        assertTrue(t.getValidaciones().isEmpty());
        assertEquals(EnumErrores.KEY_ERROR, t.getWarnings().get(0).getError());
        assertEquals(1, activity.errors.size());
    }

    @Test
    public void titleRules() throws Exception {
        byte[] m = CardDumps.memory();
        CardDumps.set(m, "TF1TT", 3);  // renovable, code 5
        CardDumps.set(m, "TF1COT", 5);
        CardDumps.set(m, "TF2TT", 4);  // renovable recargable, code 6, no trips
        CardDumps.set(m, "TF2COT", 6);
        Tarjeta t = readDump(CardDumps.dump(m));
        TituloBonoRenovable renovable = (TituloBonoRenovable) t.getTitulo1();
        assertEquals("Bono joven", renovable.getTitulo());
        assertEquals(7, (int) renovable.getViajes());
        assertTrue(renovable.puedeViajar());
        assertTrue(t.getTitulo2() instanceof TituloBonoRenovableRecargable);
        assertFalse(t.getTitulo2().puedeViajar());

        CardDumps.set(m, "TF1TT", 0);  // plain title ruled by the tariff group
        CardDumps.set(m, "TF2COT", 0); // no title
        assertTrue(readDump(CardDumps.dump(m)).getTitulo1().puedeViajar());
        assertEquals("Sin titulo", activity.tarjeta.getTitulo2().getTitulo());
        assertFalse(activity.tarjeta.getTitulo2().puedeViajar());
        // The same plain title with tariff group 0 can no longer travel.
        CardDumps.set(m, "TGTA", 0);
        assertFalse(readDump(CardDumps.dump(m)).getTitulo1().puedeViajar());

        // Starts again from a clean image, because m still carries the title changes above.
        m = CardDumps.memory();
        // abono expired: load 2 ended on 31/12/2022 (dates are days since 01/01/2020)
        CardDumps.set(m, "C2FC", 1095);
        // Day 1095 is 31/12/2022: 2020 adds 366 days and 2021 adds 365, so 01/01/2022 is day 731,
        // and 731 + 364 = 1095.
        t = readDump(CardDumps.dump(m));
        assertFalse(t.getTitulo2().puedeViajar());
        assertEquals("31/12/2022", fmt("dd/MM/yyyy", ((TituloAbono) t.getTitulo2()).getFechaCaducidad()));
    }

    @Test
    public void errors() throws Exception {
        String dump = CardDumps.dump();
        String[] lines = dump.split("\n");
        List<EnumErrores> seen = new ArrayList<>();
        for (String bad : new String[]{
                dump.replace(lines[4], lines[4].toLowerCase()),
                dump.replace(lines[4], lines[4].substring(1)),
                dump + "\n" + lines[0] + "\n"}) {
            assertNull(readDump(bad));
            seen.addAll(activity.errors);
        }
        byte[] m = CardDumps.memory();
        // A TNT value that is not BCD fails the field decode with FIELD_ERROR.
        CardDumps.set(m, "TNT", 0x12345678AL); // not BCD
        assertNull(readDump(CardDumps.dump(m)));
        seen.addAll(activity.errors);

        // A new reader with NFC left disabled reports NFC_DISABLE as soon as dispatch starts.
        newReader(); // NFC switched off
        reader.startForeGroundDispatch();
        seen.addAll(activity.errors);
        shadowOf(reader.nfcAdapter).setEnabled(true);
        // The same activity is reused for the tag read, so the NFC_DISABLE already copied into
        // seen is cleared here to avoid counting it twice.
        activity.errors.clear();
        // The tag offers no MIFARE Classic technology, so the read fails with NO_CLASSIC.
        assertNull(readTag(ShadowMifareClassic.newTagWithoutClassic(new byte[]{1, 2, 3, 4})));
        seen.addAll(activity.errors);
        // With no NFC hardware, a reader built afterwards reports PHONE_WITHOUT_NFC when dispatch
        // starts.
        ShadowNfcAdapter.setNfcHardwareExists(false); // no NFC adapter
        newReader();
        reader.startForeGroundDispatch();
        seen.addAll(activity.errors);

        assertEquals("[CARD_ERROR, CARD_ERROR, CARD_ERROR, FIELD_ERROR, NFC_DISABLE, NO_CLASSIC, PHONE_WITHOUT_NFC]",
                seen.toString());
    }
}
