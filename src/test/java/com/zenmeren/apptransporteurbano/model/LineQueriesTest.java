package com.zenmeren.apptransporteurbano.model;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;
import com.zenmeren.apptransporteurbano.AppTestSupport;
import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.backend.BackendServer;

/** Lines 21-24 ("7", "8", "9" hidden, "6"), stops 122 and 123, incidences 31-42 relative to now n. */
@RunWith(RobolectricTestRunner.class)
public class LineQueriesTest {

	private static BackendServer backend;
	/**
	 * Link rows take OIDs from 9001 upward; the counter is static, so every link added during
	 * setup gets a distinct OID.
	 */
	private static long linkOid = 9000;

	/**
	 * Takes alternating column names and values, so an odd-length list would fail at kv[i + 1].
	 */
	private static void add(String table, Object... kv) throws Exception {
		JSONObject row = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			row.put((String) kv[i], kv[i + 1]); // a null value leaves the column null
		}
		backend.addRow(table, row);
	}

	private static void links(String table, String column, long... pairs) throws Exception {
		for (int i = 0; i < pairs.length; i += 2) {
			add(table, "OID", ++linkOid, "INCIDENCE_ID", pairs[i], column, pairs[i + 1]);
		}
	}

	@BeforeClass
	public static void data() throws Exception {
		backend = AppTestSupport.startBackend();
		String[] alias = {"7", "8", "9", "6"};
		for (int i = 0; i < 4; i++) {
			add("LINE", "OID", 21 + i, "ALIAS", alias[i], "VISIBLE", i != 2);
		}
		// Stop 122 has coordinates (0, 0) and an importation id but no name; stop 123 has a name
		// but no coordinates.
		add("LINE_STOP", "OID", 122, "IMPORTATION_ID", "72", "LATITUDE", 0.0, "LONGITUDE", 0.0);
		add("LINE_STOP", "OID", 123, "NAME", "Sur");
		long n = System.currentTimeMillis(), h = 3600000;
		// Rows are {oid, start, end}, with null meaning open. With h one hour, current are 31, 32,
		// 33, 41 and 42; 34 and 35 end at n, and 36 starts an hour later.
		Long[][] windows = {{31L, n, null}, {32L, n - 2 * h, n + h}, {33L, null, n + h}, {34L, null, n},
				{35L, n - h, n}, {36L, n + h, null}, {41L, null, null}, {42L, n, n + 2 * h}};
		for (Long[] w : windows) {
			add("INCIDENCE", "OID", w[0], "START_DATE", w[1], "END_DATE", w[2]);
		}
		for (long line : new long[] {22, 23, 21}) {
			add("LINE_STOP_LINE", "OID", ++linkOid, "LINE_ID", line, "LINE_STOP_ID", 122);
		}
		add("LINE_STOP_LINE", "OID", ++linkOid, "LINE_ID", 24, "LINE_STOP_ID", 123);
		links("INCIDENCE_LINE", "LINE_ID", 31, 21, 32, 21, 33, 21, 34, 21, 35, 21, 36, 21, 35, 24, 36, 24);
		// Stop 122 gets 41, 42 and 32, all current; stop 123 gets 34, which has ended.
		links("INCIDENCE_LINE_STOP", "LINE_STOP_ID", 41, 122, 42, 122, 32, 122, 34, 123);
	}

	@Before
	public void sync() {
		// Syncs before each test; updateNow returns true when the update succeeds.
		assertTrue(AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().updateNow());
	}

	private static Line line(long oid) {
		return LineTable.getCurrent().findOneByPk(oid);
	}

	private static LineStop stop(long oid) {
		return LineStopTable.getCurrent().findOneByPk(oid);
	}

	private static String oids(List<Incidence> incidences) {
		return incidences.stream().map(Incidence::getOid).collect(toList()).toString();
	}

	/**
	 * Bounds: a start or end at n, taken before the query reads its own now (n or a few ms later),
	 * puts start-at-n in (31, 42) and end-at-n out (34, 35); the exact tie now == bound needs a fake clock.
	 */
	@Test
	public void lineIncidencesAreItsCurrentOnesThenItsStopsOnesInTheirTimeWindows() {
		assertEquals("[31, 32, 33, 42, 32, 41]", oids(line(21).getAllCurrentIncidencesForLine()));
		assertTrue(line(21).hasItselfIncidences());
		assertFalse(line(22).hasItselfIncidences());
		assertTrue(line(22).hasIncidences());
		assertFalse(line(24).hasIncidences());
		assertEquals("[]", oids(line(24).getAllCurrentIncidencesForLine()));

		ArrayList<Line> lines = LineTable.getCurrent().findAll();
		Collections.sort(lines);
		// Aliases sort as strings, so "10" comes before "2". The hidden line "9" is still returned
		// by findAll.
		assertEquals("[1, 10, 2, 6, 7, 8, 9, N1]", lines.stream().map(Line::getAlias).collect(toList()).toString());
		assertEquals(0, line(21).compareTo("7"));
	}

	@Test
	public void stopGivesItsVisibleLinesIncidencesDistanceAndName() {
		LineStop s = stop(122);
		assertEquals("[21, 22]", s.getLines().stream().map(Line::getOid).collect(toList()).toString());
		// The stop's own incidences (41, 32, 42) come first, then those of its visible lines (21's
		// 31, 32, 33).
		assertEquals("[41, 32, 42, 31, 32, 33]", oids(s.getCurrentIncidencesForLineStop()));
		assertTrue(s.hasIncidencesItself() && s.hasIncidencesInLine());
		assertFalse(stop(123).hasIncidences());

		Double d = s.getDistance(new LatLng(0, 1));
		// Great-circle distance with an Earth radius of 6371000 m: one degree of longitude on the
		// equator is about 111195 m.
		assertEquals(6371000 * Math.toRadians(1), d, 1e-6);
		// The same point, or null, returns the cached Double itself; a new point is measured
		// again, and two degrees give twice the distance.
		assertSame(d, s.getDistance(new LatLng(0, 1)));
		assertSame(d, s.getDistance(null));
		assertEquals(2 * d, s.getDistance(new LatLng(0, 2)), 1e-6);
		// A stop without coordinates has no distance.
		assertNull(stop(123).getDistance(new LatLng(0, 1)));

		// The name is importation id, " - ", then name, with a missing part left empty.
		assertEquals("72 - ", s.getName());
		assertEquals(" - Sur", stop(123).getName());
	}
}
