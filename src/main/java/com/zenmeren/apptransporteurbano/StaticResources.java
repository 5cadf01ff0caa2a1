/*
 * Builds, once, fixed tables from the menu option keys to title string ids, icon drawables and
 * rounded background drawables, plus parallel arrays for the three más-opciones tiles. Title ids
 * are stored untranslated and go through I18nUtils only when asked for, so a change of language
 * shows on the next call. The icon and background maps are handed out as unmodifiable views. Tile
 * lookups take a 1-based option number and turn any out-of-range number into 0, which the title
 * getter then turns into an empty string.
 */
package com.zenmeren.apptransporteurbano;

import com.zenmeren.commons.i18n.I18nUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Titles, icons and backgrounds of the start-screen options (keyed by MENU_OPTION_*) and of the
 * three más-opciones tiles (1 notificar, 2 info, 3 co2).
 */
public class StaticResources {

	public static final String MENU_OPTION_FAV = "MENU_OPTION_FAV";
	public static final String MENU_OPTION_PLANO = "MENU_OPTION_PLANO";
	public static final String MENU_OPTION_PROXIMO = "MENU_OPTION_PROXIMO";
	public static final String MENU_OPTION_QR = "MENU_OPTION_QR";
	public static final String MENU_OPTION_AVISAME = "MENU_OPTION_AVISAME";
	public static final String MENU_OPTION_SALDO = "MENU_OPTION_SALDO";
	public static final String MENU_OPTION_SUGERIR = "MENU_OPTION_SUGERIR";
	public static final String MENU_OPTION_PERFIL = "MENU_OPTION_PERFIL";
	public static final String MENU_OPTION_CO2 = "MENU_OPTION_CO2";
	public static final String MENU_OPTION_RUTAS = "MENU_OPTION_RUTAS";

	private static final StaticResources INSTANCE = new StaticResources();

	/** Option -> string resource of its title. */
	private final Map<String, Integer> m_menuTitleIds;
	/**
	 * Option -> drawable of its menu icon; all ten options have an entry.
	 */
	private final Map<String, Integer> m_menuIcons;
	/**
	 * Option -> rounded background drawable. Some options share a drawable with a más-opciones
	 * tile: AVISAME uses the notificar background, SUGERIR the info one and CO2 the co2 one.
	 */
	private final Map<String, Integer> m_menuRoundedBackgrounds;

	/** Más-opciones tiles, index 0 = tile 1. */
	private static final int[] MAS_OPCIONES_TITLES = { R.string.TR_NOTIFICACIONES, R.string.TR_INFORMACION, R.string.TR_CO2 };
	/**
	 * This array and the other three follow the order of MAS_OPCIONES_TITLES. They must keep the
	 * same length and order, because one option number indexes all four.
	 */
	private static final int[] MAS_OPCIONES_ICONS = { R.drawable.ic_mas_opciones_notificar, R.drawable.ic_mas_opciones_info, R.drawable.ic_mas_opciones_co2 };
	private static final int[] MAS_OPCIONES_BACKGROUNDS = { R.drawable.bg_round_section_notificame, R.drawable.bg_round_section_info, R.drawable.bg_round_section_co2 };
	private static final int[] MAS_OPCIONES_NOT_ROUND_BACKGROUNDS = { R.drawable.ccs_section_notificame, R.drawable.ccs_section_info, R.drawable.ccs_section_co2 };

	/**
	 * Each map is filled as a local HashMap and then wrapped unmodifiable, so callers of the
	 * getters cannot add or remove options. Asking a map for a key it lacks returns null.
	 */
	private StaticResources() {
		Map<String, Integer> titles = new HashMap<String, Integer>();
		titles.put(MENU_OPTION_FAV, R.string.TR_FAVORITOS);
		titles.put(MENU_OPTION_PLANO, R.string.TR_PLANO);
		titles.put(MENU_OPTION_PROXIMO, R.string.TR_PROXIMO);
		titles.put(MENU_OPTION_QR, R.string.TR_QR);
		titles.put(MENU_OPTION_AVISAME, R.string.TR_AVISAME);
		titles.put(MENU_OPTION_SALDO, R.string.TR_SALDO);
		titles.put(MENU_OPTION_SUGERIR, R.string.TR_SUGERIR);
		titles.put(MENU_OPTION_PERFIL, R.string.TR_PERFIL);
		titles.put(MENU_OPTION_CO2, R.string.TR_CO2);
		titles.put(MENU_OPTION_RUTAS, R.string.TR_RUTAS);
		m_menuTitleIds = Collections.unmodifiableMap(titles);

		Map<String, Integer> icons = new HashMap<String, Integer>();
		icons.put(MENU_OPTION_FAV, R.drawable.ic_menu_fav);
		icons.put(MENU_OPTION_PLANO, R.drawable.ic_menu_plano);
		icons.put(MENU_OPTION_PROXIMO, R.drawable.ic_menu_proximo);
		icons.put(MENU_OPTION_QR, R.drawable.ic_menu_qr);
		icons.put(MENU_OPTION_AVISAME, R.drawable.ic_menu_avisame);
		icons.put(MENU_OPTION_SALDO, R.drawable.ic_menu_saldo);
		icons.put(MENU_OPTION_SUGERIR, R.drawable.ic_menu_sugerir);
		icons.put(MENU_OPTION_PERFIL, R.drawable.ic_menu_perfil);
		icons.put(MENU_OPTION_CO2, R.drawable.ic_menu_co2);
		icons.put(MENU_OPTION_RUTAS, R.drawable.ic_menu_rutas);
		m_menuIcons = Collections.unmodifiableMap(icons);

		Map<String, Integer> rounded = new HashMap<String, Integer>();
		rounded.put(MENU_OPTION_FAV, R.drawable.bg_round_section_favoritos);
		rounded.put(MENU_OPTION_PLANO, R.drawable.bg_round_section_lineas);
		rounded.put(MENU_OPTION_RUTAS, R.drawable.bg_round_section_rutas);
		rounded.put(MENU_OPTION_SALDO, R.drawable.bg_round_section_saldo_promos);
		rounded.put(MENU_OPTION_QR, R.drawable.bg_round_section_qr);
		rounded.put(MENU_OPTION_PROXIMO, R.drawable.bg_round_section_poi);
		rounded.put(MENU_OPTION_AVISAME, R.drawable.bg_round_section_notificame);
		rounded.put(MENU_OPTION_SUGERIR, R.drawable.bg_round_section_info);
		rounded.put(MENU_OPTION_PERFIL, R.drawable.bg_round_section_perfil);
		rounded.put(MENU_OPTION_CO2, R.drawable.bg_round_section_co2);
		m_menuRoundedBackgrounds = Collections.unmodifiableMap(rounded);
	}

	public static StaticResources getInstance() {
		return INSTANCE;
	}

	/** Option -> title in the current language (translated at each call). */
	public Map<String, String> getMenuTitles() {
		// A new map on every call, so the caller may change it freely. It has the same keys as
		// m_menuTitleIds, with each resource id replaced by its current translation.
		Map<String, String> titles = new HashMap<String, String>();
		for (Map.Entry<String, Integer> entry : m_menuTitleIds.entrySet()) {
			titles.put(entry.getKey(), I18nUtils.getTranslatedResource(entry.getValue()));
		}
		return titles;
	}

	public Map<String, Integer> getMenuIcons() {
		return m_menuIcons;
	}

	public Map<String, Integer> getMenuRoundedBackgrounds() {
		return m_menuRoundedBackgrounds;
	}

	/** Title of más-opciones tile 1..3; "" for any other index. */
	public String getSafeMasOpcionesTitle(int option) {
		int resId = getSafe(MAS_OPCIONES_TITLES, option);
		// A 0 from getSafe marks an option out of range, so it becomes an empty string instead of
		// being passed to translation.
		return resId == 0 ? "" : I18nUtils.getTranslatedResource(resId);
	}

	/** Icon of más-opciones tile 1..3; 0 for any other index. */
	public int getSafeMasOpcionesIcon(int option) {
		return getSafe(MAS_OPCIONES_ICONS, option);
	}

	/** Round background of más-opciones tile 1..3; 0 for any other index. */
	public int getSafeMasOpcionesBackground(int option) {
		return getSafe(MAS_OPCIONES_BACKGROUNDS, option);
	}

	/** Square (section colour) background of más-opciones tile 1..3; 0 for any other index. */
	public int getSafeMasOpcionesNotRoundBackground(int option) {
		return getSafe(MAS_OPCIONES_NOT_ROUND_BACKGROUNDS, option);
	}

	public Integer getImagenAhorroCO2() {
		return R.drawable.img_ahorro_co2;
	}

	/**
	 * Turns the 1-based option into an array index: option 2 reads values[1]. Zero, negative
	 * numbers and values.length + 1 all return 0, which callers treat as the "no such tile" mark.
	 */
	private static int getSafe(int[] values, int option) {
		if (option < 1 || option > values.length) {
			return 0;
		}
		return values[option - 1];
	}
}
