/*
 * Adds no members; its session key and request JSON come from BaseRequest.
 */
package com.garbenia.booking.http.models.entity.encryption;

import com.garbenia.booking.http.models.BaseRequest;

public class LowPriceRequest extends BaseRequest{

}
