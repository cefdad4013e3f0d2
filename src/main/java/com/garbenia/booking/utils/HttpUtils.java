/*
 * Sends one request through a new GatewayProcessorImpl per call, handing it the url, request and
 * response objects, then returns whatever the response's getResult gives back.
 */
package com.garbenia.booking.utils;

import com.garbenia.booking.http.impl.GatewayProcessorImpl;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public class HttpUtils {
    /**
     * 请求网络
     *
     */
    public static BaseResponse send(BaseRequest baseRequest, BaseResponse baseResponse, String url) throws Exception {
        GatewayProcessorImpl gateWayImpl = new GatewayProcessorImpl();
        gateWayImpl.processing(url, baseRequest, baseResponse);
        return baseResponse.getResult();
    }
}
