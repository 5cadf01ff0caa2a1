/*
 * Shows the generic section layout with the translated help title in the action bar. Menu items go
 * to handleHomeAsBack first.
 */
package com.zenmeren.apptransporteurbano.opciones;

import android.os.Bundle;
import android.view.MenuItem;

import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.commons.i18n.I18nUtils;

/**
 * The help screen.
 */
public class HelpActivity extends AppTransporteUrbanoActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_section);
		configureSectionActionBar(I18nUtils.getTranslatedResource(R.string.TR_AYUDA));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class sees the item only when handleHomeAsBack returns false.
		return handleHomeAsBack(item) || super.onOptionsItemSelected(item);
	}
}
