package com.garbenia.booking.http.models;

import com.garbenia.booking.utils.JsonUtils;

/**
 * Answer of a gateway request (PostToServer). parseJSON reads the body into a new object of this
 * object's runtime class, which getResult returns.
 */
public class BaseResponse {
	private boolean ok;
	private boolean noNet;
	private String errorCode;
	private String errorMessage;
	// login answers: the ticket and account that WelcomeActivity's touch sends back on a later start
	private String ssoKey;
	private int accountId;

	private transient BaseResponse result;

	public void parseJSON(String json) throws Exception {
		result = JsonUtils.fromJson(json, this.getClass());
	}

	public BaseResponse getResult() {
		return result;
	}

	public boolean isOk() {
		return ok;
	}

	public boolean isNoNet() {
		return noNet;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getSsoKey() {
		return ssoKey;
	}

	public int getAccountId() {
		return accountId;
	}
}
