/*
 * Adds the fields Gson reads from the touch answer on top of BaseResponse's status fields.
 * BaseResponse.parseJSON parses into the runtime class, so calling it on a TochResponse yields a
 * TochResponse with these fields filled.
 */
package com.garbenia.booking.http.models;

/**
 * Answer of the touch request (ServletName.TOUCH_SERVLET).
 */
public class TochResponse extends BaseResponse {
	private String sessionKey;
	private String safeKey;
	private boolean login;
	private boolean auth;
	private String userName;
	/**
	 * A separate JSON key from the inherited errorMessage; each is filled only from its own key.
	 */
	private String errorMsg;
	/**
	 * Gson leaves this null when the answer has no updateStatus object, so check it before reading
	 * the nested status.
	 */
	private UpdateStatus updateStatus;

	public String getSessionKey() {
		return sessionKey;
	}

	public String getSafeKey() {
		return safeKey;
	}

	public boolean isLogin() {
		return login;
	}

	public boolean isAuth() {
		return auth;
	}

	public String getUserName() {
		return userName;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public UpdateStatus getUpdateStatus() {
		return updateStatus;
	}

	/**
	 * updateStatus: "canUpdate", "mustUpdate" or another value (no update).
	 */
	public static class UpdateStatus {
		private String updateStatus;
		private String updateUrl;

		public String getUpdateStatus() {
			return updateStatus;
		}

		public String getUpdateUrl() {
			return updateUrl;
		}
	}
}
