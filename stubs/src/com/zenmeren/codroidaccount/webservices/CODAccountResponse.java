// Stand-in for the maker's account client library (com.zenmeren.codroidaccount.webservices), not
// served by any registry: the answer of one account call.
package com.zenmeren.codroidaccount.webservices;

import com.zenmeren.codroidaccount.ICODAccountObject;
import com.zenmeren.codroidaccount.webservices.CODAccountService.CODAccountServiceType;

public class CODAccountResponse {

	private final boolean m_success;
	private final CODAccountServiceType m_type;
	private final ICODAccountObject m_codaObject;
	private final String m_message;

	public CODAccountResponse(boolean success, CODAccountServiceType type, ICODAccountObject codaObject, String message) {
		m_success = success;
		m_type = type;
		m_codaObject = codaObject;
		m_message = message;
	}

	/** True when the service accepted the call. */
	public boolean getSuccess() {
		return m_success;
	}

	/** The type of the call this answers. */
	public CODAccountServiceType getType() {
		return m_type;
	}

	/** The account object the service answered (a new object of the sent one's class), or null. */
	public ICODAccountObject getCodaObject() {
		return m_codaObject;
	}

	/** The service's reason when it refused the call, or null. */
	public String getMessage() {
		return m_message;
	}
}
