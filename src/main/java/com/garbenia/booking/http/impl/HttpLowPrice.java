/*
 * Binds LOW_PRICE to PostToServer; sendRequest swaps that name for a fixed low-price page URL
 * rather than SERVER plus the path.
 */
package com.garbenia.booking.http.impl;

import com.garbenia.booking.http.PostToServer;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public class HttpLowPrice extends PostToServer {

    public HttpLowPrice(BaseRequest bRequest, BaseResponse baseResponse) {
        super(ServletName.LOW_PRICE, bRequest, baseResponse);
    }

}
