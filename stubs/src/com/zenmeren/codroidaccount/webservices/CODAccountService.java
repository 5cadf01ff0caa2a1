// Stand-in for the maker's account client library (com.zenmeren.codroidaccount.webservices), not
// served by any registry: login, register and update-user calls to the account web service.
package com.zenmeren.codroidaccount.webservices;

import android.util.Base64;

import com.zenmeren.codroidaccount.CODAccountSerializer;
import com.zenmeren.codroidaccount.ICODAccountObject;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.commons.webservice.ServiceResponseError;
import com.zenmeren.commons.webservice.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * One call to the account service, POSTing JSON to:
 * <ul>
 * <li>SERVICE_LOGIN: {@code <url>/account/login} with {"email","password"} from the request;</li>
 * <li>SERVICE_REGISTER: {@code <url>/account/register} with {"email","password"};</li>
 * <li>SERVICE_UPDATE_USER: {@code <url>/account/update} with the object's JSON, plus the bytes
 * of the file at its icon local path, base64, under "iconData" when it has one.</li>
 * </ul>
 * The service answers {"success":true,"user":{...}} or {"success":false,"message":"..."}; the
 * "user" comes back as a new object of the class of the one given to the constructor.
 */
public class CODAccountService {

	public enum CODAccountServiceType {
		SERVICE_LOGIN, SERVICE_REGISTER, SERVICE_UPDATE_USER
	}

	private final ICODAccountObject m_codaObject;
	private String m_serviceUrl;
	private CODAccountServiceType m_serviceType;
	private CODAccountSerializer m_serializer;

	/**
	 * codaObject: the account object to update, or, for login / register, an object of the class
	 * the answered user is built as.
	 */
	public CODAccountService(ICODAccountObject codaObject) {
		m_codaObject = codaObject;
	}

	/** The service's base URL, without a trailing slash. */
	public void setServiceUrl(String serviceUrl) {
		m_serviceUrl = serviceUrl;
	}

	public void setServiceType(CODAccountServiceType serviceType) {
		m_serviceType = serviceType;
	}

	public void setServiceCODASerializer(CODAccountSerializer serializer) {
		m_serializer = serializer;
	}

	/**
	 * Runs the call on a new background thread; the listener is called on that thread.
	 */
	public void getCODAccountAsync(final CODAccountRequest request, final CODAccountResponseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CODAccountResponse response;
				try {
					response = getCODAccount(request);
				} catch (IOException | JSONException e) {
					listener.onError(new ServiceResponseError(e.getMessage()));
					return;
				}
				listener.onCODAccountResponse(response);
			}
		}, "CODAccountService-" + m_serviceType).start();
	}

	private CODAccountResponse getCODAccount(CODAccountRequest request) throws IOException, JSONException {
		String path;
		JSONObject body;
		switch (m_serviceType) {
			case SERVICE_LOGIN:
				path = "/account/login";
				body = credentials(request);
				break;
			case SERVICE_REGISTER:
				path = "/account/register";
				body = credentials(request);
				break;
			default:
				path = "/account/update";
				body = m_serializer.serialize(m_codaObject);
				String iconPath = m_codaObject.getIconLocalPath();
				if (!StringUtils.isEmpty(iconPath)) {
					body.put("iconData", Base64.encodeToString(WebServiceClient.readAll(new FileInputStream(iconPath)), Base64.NO_WRAP));
				}
				break;
		}

		JSONObject answer = WebServiceClient.postJson(m_serviceUrl + path, body);
		boolean success = answer.optBoolean("success", false);
		ICODAccountObject user = null;
		JSONObject userJson = answer.optJSONObject("user");
		if (success && userJson != null) {
			user = m_serializer.deserialize(userJson, m_codaObject.getClass());
		}
		String message = answer.has("message") ? answer.getString("message") : null;
		return new CODAccountResponse(success, m_serviceType, user, message);
	}

	private static JSONObject credentials(CODAccountRequest request) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("email", request.getEmail());
		body.put("password", request.getPassword());
		return body;
	}
}
