// Stand-in for the maker's account client library (com.zenmeren.codroidaccount), not served by any
// registry: what an application's account object (its user) offers the account service.
package com.zenmeren.codroidaccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An application's account object. The class must have a public no-argument constructor: the
 * serializer builds the service's answer as a new object of the same class and fills it with
 * fromJSON.
 */
public interface ICODAccountObject {

	/** The object's fields as sent to the account service. */
	JSONObject toJSON() throws JSONException;

	/** Fills the object from the account service's JSON (the "user" of its answer). */
	void fromJSON(JSONObject json) throws JSONException;

	/** Path of a local image file to upload as the account's icon, or null / "" for none. */
	String getIconLocalPath();
}
