/*
 * Maps each of the seven ServletName constants to its PostToServer subclass, so
 * GatewayProcessor.processing can send any of these endpoints by name.
 */
package com.garbenia.booking.http.impl;

import com.garbenia.booking.http.GatewayProcessor;
import com.garbenia.booking.http.PostToServer;
import com.garbenia.booking.http.ServletName;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public class GatewayProcessorImpl extends GatewayProcessor {


    @Override
    protected PostToServer createProcessInterface(String servletName,BaseRequest bRequest,BaseResponse baseResponse) {
        PostToServer processInterface = null;
        // Names are compared with equals against the ServletName constants, and a name that
        // matches none of them returns null. Each subclass passes only its own constant to
        // PostToServer, so the chosen class and the URL that sendRequest builds refer to the same
        // endpoint.
        if (servletName.equals(ServletName.LOW_PRICE)) {
            processInterface = new HttpLowPrice(bRequest, baseResponse);
        }else if (servletName.equals(ServletName.ACTIVITY)) {
            processInterface = new HttpActTouch(bRequest, baseResponse);
        }else if (servletName.equals(ServletName.USER_LOGIN)) {
            processInterface = new HttpUserLogin(bRequest, baseResponse);
        }else if (servletName.equals(ServletName.GET_VERIFY)) {
            processInterface = new HttpGetVerify(bRequest, baseResponse);
        }else if (servletName.equals(ServletName.SMS_LOGIN)) {
            processInterface = new HttpSmsLogin(bRequest, baseResponse);
        }else if (servletName.equals(ServletName.TOUCH_SERVLET)) {
            processInterface = new HttpTouch(bRequest, baseResponse);
        }else if (servletName.equals(ServletName.MEMBER_INFO)) {
            processInterface = new HttpMemInfo(bRequest, baseResponse);
        }
        return processInterface;
    }
}
