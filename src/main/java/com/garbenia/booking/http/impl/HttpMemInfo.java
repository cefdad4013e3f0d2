/*
 * Binds MEMBER_INFO to PostToServer; sendRequest replaces that name with a fixed member-info URL,
 * so SERVER is not used for it.
 */
package com.garbenia.booking.http.impl;

import com.garbenia.booking.http.PostToServer;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public class HttpMemInfo extends PostToServer {

    public HttpMemInfo(BaseRequest bRequest, BaseResponse baseResponse) {
        super(ServletName.MEMBER_INFO, bRequest, baseResponse);
    }

}
