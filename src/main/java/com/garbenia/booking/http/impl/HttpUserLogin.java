/*
 * Posts to SERVER plus the USER_LOGIN path; construction only fixes the servlet name, and
 * PostToServer does the rest.
 */
package com.garbenia.booking.http.impl;

import com.garbenia.booking.http.PostToServer;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public class HttpUserLogin extends PostToServer {

    public HttpUserLogin(BaseRequest bRequest, BaseResponse baseResponse) {
        super(ServletName.USER_LOGIN, bRequest, baseResponse);
    }

}
