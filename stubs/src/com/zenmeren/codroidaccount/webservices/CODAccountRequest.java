// Stand-in for the maker's account client library (com.zenmeren.codroidaccount.webservices), not
// served by any registry: the parameters of one account call.
package com.zenmeren.codroidaccount.webservices;

/**
 * The credentials of a login or register call. An update-user call sends the account object
 * itself and needs none (the no-argument constructor).
 */
public class CODAccountRequest {

	private final String m_email;
	private final String m_password;

	public CODAccountRequest() {
		this(null, null);
	}

	public CODAccountRequest(String email, String password) {
		m_email = email;
		m_password = password;
	}

	public String getEmail() {
		return m_email;
	}

	public String getPassword() {
		return m_password;
	}
}
