/*
 * Collects device, SSO, session and account values through setters. getJson then writes only the
 * fields that are set into a JSON object and encrypts its bytes, encoded with
 * GlobalConfiguration.ENCODE. locale is stored but never included in that payload.
 */
package com.garbenia.booking.http.models;

import com.garbenia.booking.global.GlobalConfiguration;
import com.garbenia.booking.utils.Crypt;

public class TochRequest extends BaseRequest {
	/**
	 * Hides the sessionKey field of BaseRequest. The overridden accessors below and getJson use
	 * only this field.
	 */
	public String sessionKey;
	public int accountId;
	public String locale;
	public String ssoKey;

	public String os;
	public String version;
	public String hardware;

	@Override
	public String getSessionKey() {
		return sessionKey;
	}

	@Override
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getSsoKey() {
		return ssoKey;
	}

	public void setSsoKey(String ssoKey) {
		this.ssoKey = ssoKey;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	// Builds the login JSON by hand and returns it RSA-encrypted as Base64.
	@Override
	public String getJson() {
		StringBuffer jsonSb = new StringBuffer("");
		jsonSb.append("{");
		// Null and empty strings are skipped, so a key never appears with an empty value.
		if (os != null && !os.equals("")) {
			jsonSb.append("\"os\":");
			jsonSb.append("\"" + escape(os) + "\"");
		}
		if (version != null && !version.equals("")) {
			// A length above 1 means a pair already follows the opening brace, so a comma is
			// needed. With os="a" and version="b" the result is {"os":"a","version":"b"}.
			if (jsonSb.length() > 1) jsonSb.append(",");
			jsonSb.append("\"version\":");
			jsonSb.append("\"" + escape(version) + "\"");
		}
		if (hardware != null && !hardware.equals("")) {
			if (jsonSb.length() > 1) jsonSb.append(",");
			jsonSb.append("\"hardware\":");
			jsonSb.append("\"" + escape(hardware) + "\"");
		}
		if (ssoKey != null && !ssoKey.equals("")) {
			if (jsonSb.length() > 1) jsonSb.append(",");
			jsonSb.append("\"ssoKey\":");
			jsonSb.append("\"" + escape(ssoKey) + "\"");
		}
		if (sessionKey != null && !sessionKey.equals("")) {
			if (jsonSb.length() > 1) jsonSb.append(",");
			jsonSb.append("\"sessionKey\":");
			jsonSb.append("\"" + escape(sessionKey) + "\"");
		}
		// Zero counts as unset and is left out. Unlike the string fields, the value is written
		// without quotes.
		if (accountId != 0) {
			if (jsonSb.length() > 1) jsonSb.append(",");
			jsonSb.append("\"accountId\":");
			jsonSb.append(accountId);
		}
		jsonSb.append("}");
		String resultSb = null;
		try {
			resultSb = Crypt.RSAEncryptByPublicKey2base64(jsonSb.toString()
					.getBytes(GlobalConfiguration.ENCODE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultSb;
	}

	/**
	 * Backslashes are doubled first so that the backslash added before each quote is not doubled
	 * again; a"b becomes a\"b.
	 */
	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
}
