package com.zenmeren.apptransporteurbano.webservices.co2;

import com.zenmeren.commons.webservice.ServiceResponseError;

/** Both methods are called on CO2Service's background thread. */
public interface ICO2ResponseListener {

	/** The service answered; getSuccess() says whether it had a figure. */
	void onCO2Response(CO2Response response);

	/** The service could not be reached or its answer could not be read. */
	void onError(ServiceResponseError error);
}
