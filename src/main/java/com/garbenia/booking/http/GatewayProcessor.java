/*
 * Runs one gateway call. A subclass picks the PostToServer for the servlet name, which posts the
 * request and fills the caller's response object, and that same object is then returned.
 */
package com.garbenia.booking.http;

import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

public abstract class GatewayProcessor {


    public GatewayProcessor() {

    }

    /**
     *
     * @param servletName 接口名
     * @param bRequest 请求
     * @param baseResponse 响应
     */
    public BaseResponse processing(String servletName,BaseRequest bRequest,BaseResponse baseResponse) throws Exception {
        PostToServer processInterface = null;
        processInterface = createProcessInterface(servletName, bRequest, baseResponse);
        // Parsing writes into baseResponse in place, so no new response object is made.
        processInterface.parseResponse(processInterface.sendRequest());
        return baseResponse;
    }

    protected abstract PostToServer createProcessInterface(String servletName,BaseRequest bRequest,BaseResponse baseResponse);

}
