// Stand-in for the maker's account client library (com.zenmeren.codroidaccount.webservices), not
// served by any registry: where an account call's outcome is delivered.
package com.zenmeren.codroidaccount.webservices;

import com.zenmeren.commons.webservice.ServiceResponseError;

/** Both methods are called on the service's background thread. */
public interface CODAccountResponseListener {

	/** The service answered, accepting the call or refusing it (getSuccess() false). */
	void onCODAccountResponse(CODAccountResponse response);

	/** The service could not be reached or its answer could not be read. */
	void onError(ServiceResponseError error);
}
