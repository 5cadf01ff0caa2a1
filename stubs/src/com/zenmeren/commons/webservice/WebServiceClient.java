// Stand-in for the maker's common library (com.zenmeren.commons.webservice), not served by any
// registry: the HTTP + JSON calls that the web service clients share. Blocking: call it off the
// main thread.
package com.zenmeren.commons.webservice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebServiceClient {

	private static final int TIMEOUT_MS = 10000;
	private static final String CHARSET = "UTF-8";

	/** GETs url and parses the answer as a JSON object. A non-2xx answer is an IOException. */
	public static JSONObject getJson(String url) throws IOException, JSONException {
		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("GET");
			return readAnswer(connection, url);
		} finally {
			connection.disconnect();
		}
	}

	/** POSTs body as JSON to url and parses the answer as a JSON object. A non-2xx answer is an IOException. */
	public static JSONObject postJson(String url, JSONObject body) throws IOException, JSONException {
		HttpURLConnection connection = open(url);
		try {
			byte[] bytes = body.toString().getBytes(CHARSET);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return readAnswer(connection, url);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setRequestProperty("Accept", "application/json");
		return connection;
	}

	private static JSONObject readAnswer(HttpURLConnection connection, String url) throws IOException, JSONException {
		int code = connection.getResponseCode();
		if (code < 200 || code > 299) {
			throw new IOException("HTTP " + code + " from " + url);
		}
		return new JSONObject(new String(readAll(connection.getInputStream()), CHARSET));
	}

	/** Everything in, which is closed. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int read;
			while ((read = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			return buffer.toByteArray();
		} finally {
			in.close();
		}
	}
}
