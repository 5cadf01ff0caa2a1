/*
 * Robolectric tests of the card screen, which reads a transport card from a dump text file opened
 * with ACTION_VIEW or from an NFC tag backed by ShadowMifareClassic. Both come from CardDumps'
 * reference card memory. All visible texts are flattened into one "|"-joined string and compared
 * with CARD_SCREEN. New cards reach the running screen through pause, newIntent and resume. The
 * card last read stays in the TarjetaReadingUtils singleton. The movements lists and a reopened
 * card screen read it from there, and each test clears it first.
 */
package com.zenmeren.apptransporteurbano.opciones.tarjeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvoza.lib.CardDumps;
import com.renvoza.lib.Tarjeta;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.utils.LaunchUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import standin.nfc.ShadowMifareClassic;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMifareClassic.class)
public class TarjetaActivityTest {

	/** The screen of CardDumps' card: numbers, then title 1 (bono) and title 2 (abono). */
	private static final String CARD_SCREEN = "TARJETA|NÚMERO DE TARJETA|0012345678|NÚMERO DE SERIE|4A1B2C3D40|SALDOS|"
			+ "Título 1|Bono 10 viajes|Puede viajar|Saldo|Te quedan 7 viajes|"
			+ "Título 2|Abono mensual|Puede viajar|Caduca|30|06|2040|Movimientos|Compras";

	/**
	 * Set by open, so deliver can act on the screen already opened; a test must call open before
	 * deliver.
	 */
	private ActivityController<TarjetaActivity> controller;

	@Before
	public void nfcDeviceAndNoCard() {
		// Each test starts on a device that declares NFC. Clearing the current card keeps a card
		// read in an earlier test off the screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		TarjetaReadingUtils.getInstance().setCurrentTarjeta(null);
	}

	/** Opens the card screen with intent on a phone whose NFC is switched on. */
	private TarjetaActivity open(Intent intent) {
		controller = Robolectric.buildActivity(TarjetaActivity.class, intent).create();
		// The adapter is switched on between create and start, so NFC is already on when the
		// screen starts and resumes.
		shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).setEnabled(true);
		controller.start().resume().visible();
		// This runs the work the screen posted to the main looper while starting, before any view
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Hands intent to the running screen as Android does for a singleTop activity. */
	private void deliver(Intent intent) {
		// Pausing before newIntent and resuming after follow the order Android uses for a running
		// singleTop activity.
		controller.pause().newIntent(intent).resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent dumpIntent(String dump) throws Exception {
		// A temporary file in the cache dir, opened by a file: URI as a file manager would pass
		// it.
		File f = File.createTempFile("tarjeta", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
		try (Writer w = new FileWriter(f)) {
			w.write(dump);
		}
		return new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
	}

	private static Intent tagIntent(byte[] memory) {
		// This is the intent the system sends for a discovered card, with the tag carried in
		// EXTRA_TAG.
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, CardDumps.tag(memory));
	}

	/** The visible texts of the card screen, in order, joined with "|". */
	private static String screen(TarjetaActivity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.findViewById(R.id.tarjeta_fragment_container), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped with its whole subtree. Empty text views add
		// nothing, so the card-less screen gives "TARJETA|NÚMERO DE TARJETA|NÚMERO DE SERIE|..."
		// with no "||".
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).length() > 0)
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null both when no dialog was made and when the latest one is no longer showing,
		// so assertNull means no dialog is up.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void dumpFileShowsCard() throws Exception {
		TarjetaActivity activity = open(dumpIntent(CardDumps.dump()));
		assertNull(dialogMessage());
		assertEquals(CARD_SCREEN, screen(activity));
		assertEquals("0012345678", TarjetaReadingUtils.getInstance().getCurrentTarjeta().getNumeroTarjeta());

		// all-zero card number, title 2 "Sin titulo"
		byte[] m = CardDumps.memory();
		// With TNT zeroed, the number shows as "Sin Número de tarjeta". With TF2COT zeroed, title
		// 2 disappears without any "Sin titulo" text.
		CardDumps.set(m, "TNT", 0);
		CardDumps.set(m, "TF2COT", 0);
		deliver(dumpIntent(CardDumps.dump(m)));
		String s = screen(activity);
		assertTrue(s, s.startsWith("TARJETA|NÚMERO DE TARJETA|Sin Número de tarjeta|NÚMERO DE SERIE|4A1B2C3D40|SALDOS|Título 1|Bono 10 viajes|"));
		assertFalse(s, s.contains("Título 2") || s.contains("Sin titulo"));
	}

	@Test
	public void nfcCardShowsSameScreenAndWarnings() {
		TarjetaActivity activity = open(new Intent());
		assertEquals("TARJETA|NÚMERO DE TARJETA|NÚMERO DE SERIE|SALDOS|Movimientos|Compras", screen(activity));
		deliver(tagIntent(CardDumps.memory()));
		assertNull(dialogMessage());
		assertEquals(CARD_SCREEN, screen(activity));

		// history sector locked: the card is shown with a warning dialog
		byte[] m = CardDumps.memory();
		// ShadowMifareClassic keeps sector 11's keys in trailer block 4 * 11 + 3 = 47, at bytes
		// 752 to 767. New keys there make that sector unreadable, yet the rest of the card is
		// still shown.
		CardDumps.setKeys(m, 11, "111111111111", "222222222222");
		deliver(tagIntent(m));
		assertTrue(dialogMessage(), dialogMessage().contains("KEY_ERROR"));
		assertTrue(TarjetaReadingUtils.getInstance().getCurrentTarjeta().getValidaciones().isEmpty());

		// a card read before is shown when the screen opens again
		assertEquals(CARD_SCREEN, screen(open(new Intent())));
	}

	private String rows(Intent intent) {
		// The list is read through the adapter, with no convertView for each row. Each row's texts
		// are followed by ";".
		ListView list = Robolectric.buildActivity(MovimientosActivity.class, intent).setup().get().findViewById(R.id.movimientos_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), sb);
			sb.append(";");
		}
		return sb.toString();
	}

	private Intent clickAndGetStarted(TarjetaActivity activity, int buttonId, boolean isRecargas) {
		activity.findViewById(buttonId).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MovimientosActivity.class.getName(), started.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails this check.
		assertEquals(isRecargas, started.getBooleanExtra(LaunchUtils.EXTRA_KEY_IS_RECARGAS_MOVEMENTS, !isRecargas));
		return started;
	}

	@Test
	public void buttonsListValidationsAndTopUps() throws Exception {
		TarjetaActivity activity = open(dumpIntent(CardDumps.dump()));
		Intent validaciones = clickAndGetStarted(activity, R.id.frg_saldo_movimientos_button, false);
		// The dates run from 15/03 down to 09/03. Every row after the first starts with "|"
		// because texts() sees the builder already filled by earlier rows.
		assertEquals("15/03/2025 08:30|Línea 12|Bono 10 viajes;|14/03/2025 19:05|Línea 3|Abono mensual;"
				+ "|10/03/2025 07:45|Línea 25|Bono 10 viajes;|09/03/2025 13:00|Línea 12|Abono mensual;", rows(validaciones));
		Intent recargas = clickAndGetStarted(activity, R.id.frg_saldo_compras_button, true);
		assertEquals("31/12/2040|Bono 10 viajes|10 viajes;|30/06/2040|Abono mensual|42,50 €;", rows(recargas));

		// With no current card, the list screen hides its list and shows the no-items message.
		TarjetaReadingUtils.getInstance().setCurrentTarjeta(null);
		MovimientosActivity empty = Robolectric.buildActivity(MovimientosActivity.class, recargas).setup().get();
		TextView noItems = empty.findViewById(R.id.movimientos_no_items);
		assertEquals(View.VISIBLE, noItems.getVisibility());
		assertEquals("No hay información a mostrar", noItems.getText().toString());
		assertEquals(View.GONE, empty.findViewById(R.id.movimientos_list).getVisibility());
	}

	@Test
	public void badDumpShowsErrorAndKeepsCard() throws Exception {
		TarjetaActivity activity = open(dumpIntent(CardDumps.dump()));
		Tarjeta shown = TarjetaReadingUtils.getInstance().getCurrentTarjeta();
		String[] lines = CardDumps.dump().split("\n");
		// lines[4] is replaced by the non-hex "XYZ", and the error names it "Linea 4".
		deliver(dumpIntent(CardDumps.dump().replace(lines[4], "XYZ")));
		assertEquals("No se ha podido leer la tarjeta (CARD_ERROR: Linea 4 no es Hexadecimal).", dialogMessage());
		// assertSame shows the failed read left the card read before in place.
		assertSame(shown, TarjetaReadingUtils.getInstance().getCurrentTarjeta());
		assertEquals(CARD_SCREEN, screen(activity));
	}
}
