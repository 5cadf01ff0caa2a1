/*
 * Holds the URL set by setServiceUrl. Each getCO2Async starts one thread that fetches and parses
 * the answer, then calls the listener once with either the result or the error.
 */
package com.zenmeren.apptransporteurbano.webservices.co2;

import com.zenmeren.commons.webservice.ServiceResponseError;
import com.zenmeren.commons.webservice.WebServiceClient;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches the CO2 figure with a GET of the service URL (the webservices base URL + "/co2").
 */
public class CO2Service {

	private String m_serviceUrl;

	public void setServiceUrl(String serviceUrl) {
		m_serviceUrl = serviceUrl;
	}

	/**
	 * Runs the call on a new background thread and answers listener on that thread: onCO2Response
	 * with the parsed answer, or onError with the failure's message (unreachable service, non-2xx
	 * status, unreadable JSON).
	 */
	public void getCO2Async(CO2Request request, final ICO2ResponseListener listener) {
		// The URL is captured when the call is made, so a later setServiceUrl does not change a
		// call already started.
		final String url = m_serviceUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				CO2Response response;
				try {
					response = new CO2Response(WebServiceClient.getJson(url));
				} catch (IOException | JSONException e) {
					listener.onError(new ServiceResponseError(e.getMessage()));
					return;
				}
				// This call is outside the try, so an exception thrown by the listener is not
				// reported back through onError.
				listener.onCO2Response(response);
			}
		}, "CO2Service").start();
	}
}
