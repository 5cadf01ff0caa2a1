/*
 * Shows the generic section layout with the translated notifications title in the action bar. The
 * up button goes to handleHomeAsBack before the base class's menu handling.
 */
package com.zenmeren.apptransporteurbano.opciones;

import android.os.Bundle;
import android.view.MenuItem;

import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.commons.i18n.I18nUtils;

/**
 * The notifications settings screen, in the section colour of the tile that opened it.
 */
public class NotificacionesConfigActivity extends AppTransporteUrbanoActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_section);
		configureSectionActionBar(I18nUtils.getTranslatedResource(R.string.TR_NOTIFICACIONES));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class sees the item only when handleHomeAsBack returns false.
		return handleHomeAsBack(item) || super.onOptionsItemSelected(item);
	}
}
