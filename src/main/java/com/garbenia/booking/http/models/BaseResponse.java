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
}
