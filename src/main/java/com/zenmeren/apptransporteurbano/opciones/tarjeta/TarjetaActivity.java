/*
 * Ties the card reader's life to the activity's lifecycle and shows its results in SaldoFragment.
 * onCreate adds or recovers the fragment and builds the reader. onStart shows the card already
 * kept in TarjetaReadingUtils. onResume and onPause start and stop foreground dispatch, and
 * onNewIntent stores a new intent for the next resume to read. The reader calls back through
 * onSuccess or onError. Both switch to the UI thread: success stores and shows the card and lists
 * any warnings, while an error leaves the previous card where it is.
 */
package com.zenmeren.apptransporteurbano.opciones.tarjeta;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.renvoza.lib.MobilibError;
import com.renvoza.lib.MobilibException;
import com.renvoza.lib.MobilibListener;
import com.renvoza.lib.MobilibReader;
import com.renvoza.lib.MobilibWarning;
import com.renvoza.lib.Tarjeta;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.InfoAlertManager;

/**
 * The card screen: reads a card held to the phone (NFC) or a hex dump opened with ACTION_VIEW
 * through MobilibReader, keeps it in TarjetaReadingUtils and shows it in SaldoFragment.
 */
public class TarjetaActivity extends AppTransporteUrbanoActionBarActivity implements MobilibListener {

	private SaldoFragment m_saldoFragment;

	/**
	 * Stays null when construction fails in onCreate, and every later use checks for that.
	 */
	private MobilibReader m_reader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tarjeta);
		configureSectionActionBar(I18nUtils.getTranslatedResource(R.string.TR_SALDO));

		// A re-created screen gets its fragment back from the fragment manager.
		m_saldoFragment = (SaldoFragment) getSupportFragmentManager().findFragmentById(R.id.tarjeta_fragment_container);
		if (m_saldoFragment == null) {
			m_saldoFragment = new SaldoFragment();
			// commitNow attaches the fragment at once, so m_saldoFragment is in place before
			// onStart calls updateCardValues.
			getSupportFragmentManager().beginTransaction().add(R.id.tarjeta_fragment_container, m_saldoFragment).commitNow();
		}

		try {
			m_reader = new MobilibReader(this);
		} catch (MobilibException e) {
			// The screen still opens without a reader; the dialog reports the exception message,
			// and no card can be read on this visit.
			showReadError(e.getMessage());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The fragment's views exist from here on. The card read before (on this or an earlier
		// visit) is shown until another one is read.
		m_saldoFragment.updateCardValues(TarjetaReadingUtils.getInstance().getCurrentTarjeta(), null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also reads the card or the dump file that the current intent carries.
		if (m_reader != null) {
			// Paired with the stop in onPause, so dispatch runs only while the screen is in the
			// foreground.
			m_reader.startForeGroundDispatch();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (m_reader != null) {
			m_reader.stopForeGroundDispatch();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A tag or a file delivered to the running screen is read by the resume that follows.
		setIntent(intent);
	}

	@Override
	public void onSuccess(final Tarjeta tarjeta) {
		// The reader may call back off the UI thread; both the stored card and the fragment are
		// updated on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Stored before display, so that the movements screen and a later onStart see this
				// card.
				TarjetaReadingUtils.getInstance().setCurrentTarjeta(tarjeta);
				m_saldoFragment.updateCardValues(tarjeta, null);
				if (!tarjeta.getWarnings().isEmpty()) {
					StringBuilder sbWarnings = new StringBuilder();
					for (MobilibWarning warning : tarjeta.getWarnings()) {
						// Each warning adds a line of the form "error: message". trim removes the
						// leading newline, so two warnings give "E1: m1\nE2: m2".
						sbWarnings.append("\n").append(warning.getError()).append(": ").append(warning.getMessage());
					}
					// The joined warnings fill the single placeholder of the translated format
					// string; a read with no warnings shows no dialog.
					InfoAlertManager.showInfoDialog(TarjetaActivity.this,
							String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_AVISOS_LECTURA_TARJETA_PLACEHOLDER), sbWarnings.toString().trim()),
							I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
				}
			}
		});
	}

	@Override
	public void onError(final MobilibError error) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The previous card stays on screen and in TarjetaReadingUtils.
				String detail = error.getError().name();
				if (error.getCause() != null && error.getCause().getMessage() != null) {
					detail += ": " + error.getCause().getMessage();
				}
				showReadError(detail);
			}
		});
	}

	private void showReadError(String detail) {
		InfoAlertManager.showInfoDialog(this,
				String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_ERROR_LECTURA_TARJETA_PLACEHOLDER), detail),
				I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleHomeAsBack(item) || super.onOptionsItemSelected(item);
	}
}
