/*
 * Sends requests to the GET_VERIFY path, so its URL is SERVER followed by that path; all posting
 * and parsing come from PostToServer.
 */
package com.garbenia.booking.http.impl;

import com.garbenia.booking.http.PostToServer;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public class HttpGetVerify extends PostToServer {

    public HttpGetVerify(BaseRequest bRequest, BaseResponse baseResponse) {
        super(ServletName.GET_VERIFY, bRequest, baseResponse);
    }

}
