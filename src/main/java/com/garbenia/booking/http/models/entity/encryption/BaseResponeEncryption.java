/*
 * Parses JSON into this instance's runtime class; any parse exception propagates to the caller.
 */
package com.garbenia.booking.http.models.entity.encryption;

import com.garbenia.booking.utils.JsonUtils;

public class BaseResponeEncryption {

	public BaseResponeEncryption parseJSON(String json) throws Exception {

		return JsonUtils.fromJson(json, this.getClass());

	}
}
