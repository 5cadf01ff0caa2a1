/*
 * An empty value passed to CO2Service.getCO2Async, which never reads it.
 */
package com.zenmeren.apptransporteurbano.webservices.co2;

/**
 * A request for the CO2 figure. The /co2 service takes no parameters: the whole request is the
 * service URL that CO2Service is given.
 */
public class CO2Request {

	public CO2Request() {
	}
}
