// Stand-in for the maker's common library (com.zenmeren.commons.webservice.ServiceResponseError),
// not served by any registry: the error a web service client hands its listener.
package com.zenmeren.commons.webservice;

public class ServiceResponseError {

	private final String m_message;

	public ServiceResponseError(String message) {
		m_message = message;
	}

	public String getMessage() {
		return m_message;
	}
}
