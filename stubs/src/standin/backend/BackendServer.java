// Stand-in for the hosts the app talks to, which we lack: the operator's backend (the sync web
// service and its images) and Parse's REST API for saving an installation. One small HTTP server
// (com.sun.net.httpserver) on 127.0.0.1 at a port the caller picks, with its data in
// backend/data.json on the class path (stubs/resources); "{BASE_URL}" in the data is replaced by
// getBaseUrl() when served.
//   GET  /sync?since=V                 -> {"version":N,"tables":{"TABLE":[rows changed after V]}}
//   GET  /images/<name>                -> backend/images/<name>
//   POST /parse/classes/_Installation  -> 201 {"objectId":..,"createdAt":..}, body recorded
//   GET  /co2                          -> {"success":true,"co2":"<kg saved>"} or {"success":false}
//   POST /account/register|login|update -> 200 {"success":true,"user":{..}} or {"success":false,"message":..}
// Users and uploaded images live in memory, per server; uploads are served under /images/.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

	private static final String DATA_RESOURCE = "/backend/data.json";
	private static final String IMAGES_RESOURCE = "/backend/images/";
	private static final String PRIMARY_KEY = "OID";

	/** A row of a table with the data version at which it last changed. */
	private static class Row {
		final long version;
		final JSONObject data;

		Row(long version, JSONObject data) {
			this.version = version;
			this.data = data;
		}
	}

	private final Map<String, List<Row>> m_tables = new LinkedHashMap<String, List<Row>>();
	private final List<JSONObject> m_installations = new ArrayList<JSONObject>();
	/** Accounts by e-mail, each with its "password". */
	private final Map<String, JSONObject> m_users = new LinkedHashMap<String, JSONObject>();
	/** Images uploaded with a user update, by file name. */
	private final Map<String, byte[]> m_uploadedImages = new HashMap<String, byte[]>();
	private long m_version;
	private boolean m_co2Available;
	private BigDecimal m_co2KgSavedPerTrip;
	private final Map<String, Long> m_co2TripsPerLine = new LinkedHashMap<String, Long>();
	private long m_lastUserId;
	private HttpServer m_server;
	private ExecutorService m_executor;

	/**
	 * Loads backend/data.json: {"version":N,"tables":{"TABLE":[rows]},"co2":{..},"accounts":[users]};
	 * every row starts at version N.
	 */
	public BackendServer() {
		try {
			JSONObject data = new JSONObject(new String(readResource(DATA_RESOURCE), "UTF-8"));
			m_version = data.getLong("version");
			JSONObject tables = data.getJSONObject("tables");
			Iterator<String> names = tables.keys();
			while (names.hasNext()) {
				String name = names.next();
				JSONArray rows = tables.getJSONArray(name);
				List<Row> list = new ArrayList<Row>();
				for (int i = 0; i < rows.length(); i++) {
					list.add(new Row(m_version, rows.getJSONObject(i)));
				}
				m_tables.put(name, list);
			}
			JSONObject co2 = data.getJSONObject("co2");
			m_co2Available = co2.getBoolean("co2Available");
			m_co2KgSavedPerTrip = BigDecimal.valueOf(co2.getDouble("kgSavedPerTrip"));
			JSONObject trips = co2.getJSONObject("tripsPerLine");
			Iterator<String> lines = trips.keys();
			while (lines.hasNext()) {
				String line = lines.next();
				m_co2TripsPerLine.put(line, Long.valueOf(trips.getLong(line)));
			}
			JSONArray accounts = data.getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject user = accounts.getJSONObject(i);
				m_users.put(user.getString("email"), user);
				m_lastUserId = Math.max(m_lastUserId, Long.parseLong(user.getString("id")));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + DATA_RESOURCE, e);
		}
	}

	/** Starts serving on 127.0.0.1:port (0 = a free port). */
	public void start(int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		m_server.createContext("/sync", this::handleSync);
		m_server.createContext("/images/", this::handleImage);
		m_server.createContext("/parse/classes/_Installation", this::handleInstallation);
		m_server.createContext("/co2", this::handleCo2);
		m_server.createContext("/account/", this::handleAccount);
		m_executor = Executors.newCachedThreadPool();
		m_server.setExecutor(m_executor);
		m_server.start();
	}

	public void stop() {
		m_server.stop(0);
		m_executor.shutdownNow();
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/**
	 * Adds a row to a table, or replaces the row with the same OID, as a new data version: the next
	 * sync from an older version gets it.
	 */
	public synchronized void addRow(String table, JSONObject row) {
		m_version++;
		List<Row> rows = m_tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Row>();
			m_tables.put(table, rows);
		}
		String key = String.valueOf(row.opt(PRIMARY_KEY));
		for (int i = 0; i < rows.size(); i++) {
			if (key.equals(String.valueOf(rows.get(i).data.opt(PRIMARY_KEY)))) {
				rows.remove(i);
				break;
			}
		}
		rows.add(new Row(m_version, row));
	}

	/** The JSON bodies of the installations saved through Parse, in order. */
	public synchronized List<JSONObject> getInstallations() {
		return new ArrayList<JSONObject>(m_installations);
	}

	/** Whether /co2 answers the figure (true) or {"success":false}; starts as data.json's "co2Available". */
	public synchronized void setCo2Available(boolean available) {
		m_co2Available = available;
	}

	/**
	 * The kg of CO2 saved as /co2 gives it: the data's kg saved per trip times the trips of every
	 * line, with at most 2 decimals.
	 */
	public synchronized String getCo2() {
		long trips = 0;
		for (Long lineTrips : m_co2TripsPerLine.values()) {
			trips += lineTrips.longValue();
		}
		return m_co2KgSavedPerTrip.multiply(BigDecimal.valueOf(trips)).setScale(2, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}

	/** The stored account with that e-mail as the service answers it (no password), or null. */
	public synchronized JSONObject getUser(String email) {
		JSONObject user = m_users.get(email);
		return user == null ? null : publicUser(user);
	}

	/** The bytes of an image uploaded with a user update (its name is the end of the icon URL), or null. */
	public synchronized byte[] getImage(String name) {
		return m_uploadedImages.get(name);
	}

	private void handleCo2(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			synchronized (this) {
				answer.put("success", m_co2Available);
				if (m_co2Available) {
					answer.put("co2", getCo2());
				}
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
			return;
		}
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
	}

	private void handleAccount(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!"/account/register".equals(path) && !"/account/login".equals(path) && !"/account/update".equals(path)) {
			send(exchange, 404, "text/plain", ("no service " + path).getBytes("UTF-8"));
			return;
		}
		JSONObject answer;
		try {
			try {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				if ("/account/register".equals(path)) {
					answer = register(request);
				} else if ("/account/login".equals(path)) {
					answer = login(request);
				} else {
					answer = update(request);
				}
			} catch (JSONException | IllegalArgumentException e) {
				answer = failure("Petición no válida: " + e.getMessage());
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
			return;
		}
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
	}

	private synchronized JSONObject register(JSONObject request) throws JSONException {
		String email = request.optString("email");
		String password = request.optString("password");
		if (email.isEmpty() || password.isEmpty()) {
			return failure("El email y la contraseña son obligatorios");
		}
		if (m_users.containsKey(email)) {
			return failure("Ya existe una cuenta con ese email");
		}
		m_lastUserId++;
		JSONObject user = new JSONObject().put("id", String.valueOf(m_lastUserId)).put("email", email)
				.put("icon", "").put("facebook", false).put("password", password);
		m_users.put(email, user);
		return success(user);
	}

	private synchronized JSONObject login(JSONObject request) throws JSONException {
		JSONObject user = m_users.get(request.optString("email"));
		if (user == null || !user.getString("password").equals(request.optString("password"))) {
			return failure("Email o contraseña incorrectos");
		}
		return success(user);
	}

	/** Copies the sent fields (not "password") onto the user; "iconData" becomes its served icon. */
	private synchronized JSONObject update(JSONObject request) throws JSONException {
		JSONObject user = m_users.get(request.optString("email"));
		if (user == null) {
			return failure("Usuario desconocido");
		}
		byte[] image = request.has("iconData") ? Base64.getDecoder().decode(request.getString("iconData")) : null;
		Iterator<String> keys = request.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!"iconData".equals(key) && !"password".equals(key)) {
				user.put(key, request.get(key));
			}
		}
		if (image != null) {
			String name = "user_" + user.getString("id") + "_" + (m_uploadedImages.size() + 1) + ".png";
			m_uploadedImages.put(name, image);
			user.put("icon", getBaseUrl() + "/images/" + name);
		}
		return success(user);
	}

	private static JSONObject success(JSONObject user) throws JSONException {
		return new JSONObject().put("success", true).put("user", publicUser(user));
	}

	private static JSONObject failure(String message) throws JSONException {
		return new JSONObject().put("success", false).put("message", message);
	}

	/** A copy of a stored user without its password. */
	private static JSONObject publicUser(JSONObject user) {
		JSONObject copy = new JSONObject();
		Iterator<String> keys = user.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!"password".equals(key)) {
				try {
					copy.put(key, user.get(key));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return copy;
	}

	private void handleSync(HttpExchange exchange) throws IOException {
		long since = 0;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String parameter : query.split("&")) {
				if (parameter.startsWith("since=")) {
					since = Long.parseLong(parameter.substring("since=".length()));
				}
			}
		}
		String body;
		try {
			body = buildSyncAnswer(since).toString().replace("{BASE_URL}", getBaseUrl());
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
			return;
		}
		send(exchange, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
	}

	/** The rows changed after version since, by table; no table when since is the current version. */
	private synchronized JSONObject buildSyncAnswer(long since) throws JSONException {
		JSONObject tables = new JSONObject();
		for (Map.Entry<String, List<Row>> table : m_tables.entrySet()) {
			JSONArray rows = new JSONArray();
			for (Row row : table.getValue()) {
				if (row.version > since) {
					rows.put(row.data);
				}
			}
			if (rows.length() > 0) {
				tables.put(table.getKey(), rows);
			}
		}
		return new JSONObject().put("version", m_version).put("tables", tables);
	}

	private void handleImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		byte[] image = getImage(name);
		if (image == null) {
			try {
				image = readResource(IMAGES_RESOURCE + name);
			} catch (IOException e) {
				send(exchange, 404, "text/plain", e.getMessage().getBytes("UTF-8"));
				return;
			}
		}
		send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", image);
	}

	/**
	 * Answers like Parse's REST API with 201, objectId and createdAt, but reads no request
	 * headers: a save without the X-Parse-Application-Id header is accepted here, while Parse
	 * refuses it as unauthorized.
	 */
	private void handleInstallation(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod()) || !"/parse/classes/_Installation".equals(exchange.getRequestURI().getPath())) {
			send(exchange, 404, "application/json", "{\"code\":101,\"error\":\"not found\"}".getBytes("UTF-8"));
			return;
		}
		String objectId;
		JSONObject answer;
		try {
			JSONObject installation = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			synchronized (this) {
				m_installations.add(installation);
				// Parse gives each object a random 10-character objectId, but this stub uses a
				// counter over the saved installations ("installation1", "installation2", ...), so
				// ids repeat from one server to the next and show the save order.
				objectId = "installation" + m_installations.size();
			}
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			answer = new JSONObject().put("objectId", objectId).put("createdAt", iso.format(new Date()));
		} catch (JSONException e) {
			send(exchange, 400, "application/json", ("{\"code\":107,\"error\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes("UTF-8"));
			return;
		}
		send(exchange, 201, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	private static byte[] readResource(String name) throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("missing resource " + name);
		}
		try (InputStream input = in) {
			return input.readAllBytes();
		}
	}
}
