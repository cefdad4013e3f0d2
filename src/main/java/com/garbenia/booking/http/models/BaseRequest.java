/*
 * Request holder with a session key and a request JSON string; getJson serializes the whole object
 * through JsonUtils.
 */
package com.garbenia.booking.http.models;

import com.garbenia.booking.utils.JsonUtils;

public class BaseRequest {
	public String sessionKey;
	public String requestJSON;

	public String getSessionKey() {
		return sessionKey;
	}
	
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getRequestJSON() {
		return requestJSON;
	}

	public void setRequestJSON(String requestJSON) {
		this.requestJSON = requestJSON;
	}

	public String getJson() {
		String json = null;

		try {
			// If serialization fails, the stack trace is printed and null is returned.
			json = JsonUtils.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}
}
