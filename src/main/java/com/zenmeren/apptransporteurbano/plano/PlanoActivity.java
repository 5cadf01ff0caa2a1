/*
 * Shows the plano section screen and writes into its single text view which line or stop it was
 * started for. For a line that is the translated line word followed by "alias - name"; for a stop
 * it is the translated stop word followed by the stop's name. The line extra wins when both extras
 * are present. With neither extra, or with an oid not found in the local tables, the text stays as
 * the layout set it.
 */
package com.zenmeren.apptransporteurbano.plano;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.model.Line;
import com.zenmeren.apptransporteurbano.model.LineStop;
import com.zenmeren.apptransporteurbano.model.LineStopTable;
import com.zenmeren.apptransporteurbano.model.LineTable;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

/**
 * The plano screen: names the line (EXTRA_KEY_LINEA_ID) or the stop (EXTRA_KEY_PARADA_ID) it was
 * opened for, read from the local data by its oid.
 */
public class PlanoActivity extends AppTransporteUrbanoActionBarActivity {

	public static final String EXTRA_KEY_LINEA_ID = "EXTRA_KEY_LINEA_ID";
	public static final String EXTRA_KEY_PARADA_ID = "EXTRA_KEY_PARADA_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_section);
		configureSectionActionBar(I18nUtils.getTranslatedResource(R.string.TR_PLANO));

		TextView tvContent = findViewById(R.id.section_content);
		tvContent.setTypeface(FontManager.getInstance().getHelveticaTypeface());

		// The extra is known to be present here, so the 0 default of getLongExtra is not the key
		// that gets looked up.
		if (getIntent().hasExtra(EXTRA_KEY_LINEA_ID)) {
			Line line = LineTable.getCurrent().findOneByPk(getIntent().getLongExtra(EXTRA_KEY_LINEA_ID, 0));
			if (line != null) {
				// For example, alias C2 and name Centro give the translated line word followed by
				// "C2 - Centro".
				tvContent.setText(I18nUtils.getTranslatedResource(R.string.TR_LINEA) + " " + StringUtils.getStringNullSafe(line.getAlias())
						+ " - " + StringUtils.getStringNullSafe(line.getName()));
			}
		} else if (getIntent().hasExtra(EXTRA_KEY_PARADA_ID)) {
			LineStop lineStop = LineStopTable.getCurrent().findOneByPk(getIntent().getLongExtra(EXTRA_KEY_PARADA_ID, 0));
			if (lineStop != null) {
				tvContent.setText(I18nUtils.getTranslatedResource(R.string.TR_PARADA) + " " + lineStop.getName());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home item is passed to handleHomeAsBack first. Any item it does not
		// take goes to the base class.
		return handleHomeAsBack(item) || super.onOptionsItemSelected(item);
	}
}
