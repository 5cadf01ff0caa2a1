// Stand-in for the maker's account client library (com.zenmeren.codroidaccount), not served by any
// registry: turns account objects into the service's JSON and back.
package com.zenmeren.codroidaccount;

import org.json.JSONException;
import org.json.JSONObject;

public class CODAccountSerializer {

	public JSONObject serialize(ICODAccountObject object) throws JSONException {
		return object.toJSON();
	}

	/**
	 * A new object of type (through its public no-argument constructor) filled from json.
	 */
	public ICODAccountObject deserialize(JSONObject json, Class<? extends ICODAccountObject> type) throws JSONException {
		ICODAccountObject object;
		try {
			object = type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new JSONException("Cannot build a " + type.getName() + ": " + e);
		}
		object.fromJSON(json);
		return object;
	}
}
