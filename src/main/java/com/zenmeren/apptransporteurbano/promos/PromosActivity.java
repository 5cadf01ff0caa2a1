/*
 * Builds the promotions screen's text by joining the titles of every stored promotion, in the
 * order findAll returns them. When that text ends up empty, the translated no-information message
 * is shown instead.
 */
package com.zenmeren.apptransporteurbano.promos;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.model.Promotion;
import com.zenmeren.apptransporteurbano.model.PromotionTable;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;

/**
 * The promotions screen: the titles of the stored promotions, one a line.
 */
public class PromosActivity extends AppTransporteUrbanoActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_section);
		configureSectionActionBar(I18nUtils.getTranslatedResource(R.string.TR_PROMOCIONES));

		StringBuilder titles = new StringBuilder();
		for (Promotion promotion : PromotionTable.getCurrent().findAll()) {
			// The separator goes before every title but the first, so there is no leading or
			// trailing newline: titles A and B give "A\nB".
			if (titles.length() > 0) {
				titles.append("\n");
			}
			titles.append(StringUtils.getStringNullSafe(promotion.getTitle()));
		}
		TextView tvContent = findViewById(R.id.section_content);
		tvContent.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		// A single promotion with an empty title leaves the text empty and shows the message. Two
		// such promotions give a lone newline instead.
		tvContent.setText(titles.length() > 0 ? titles.toString() : I18nUtils.getTranslatedResource(R.string.TR_NO_HAY_INFORMACION_A_MOSTRAR));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleHomeAsBack(item) || super.onOptionsItemSelected(item);
	}
}
