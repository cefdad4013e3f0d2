/*
 * Posts to SERVER plus the SMS_LOGIN path, with request sending and response parsing all inherited
 * from PostToServer.
 */
package com.garbenia.booking.http.impl;

import com.garbenia.booking.http.PostToServer;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public class HttpSmsLogin extends PostToServer {

    public HttpSmsLogin(BaseRequest bRequest, BaseResponse baseResponse) {
        super(ServletName.SMS_LOGIN, bRequest, baseResponse);
    }

}
