/*
 * Binds TOUCH_SERVLET; sendRequest swaps it for a fixed touch URL whose path adds a locale segment
 * that the constant lacks.
 */
package com.garbenia.booking.http.impl;

import com.garbenia.booking.http.PostToServer;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public class HttpTouch extends PostToServer {

    public HttpTouch(BaseRequest bRequest, BaseResponse baseResponse) {
        super(ServletName.TOUCH_SERVLET, bRequest, baseResponse);
    }

}
