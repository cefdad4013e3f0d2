package com.garbenia.booking.bean;

/**
 * The answer to the H5 page after a third-party login: handler name, the id of the page's call,
 * and the result code with the login's access token and user id.
 */
public class ThirdJsonBean {

    private String handlerName;
    private long responseId;
    private ResponseDataBean responseData;

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public void setResponseId(long responseId) {
        this.responseId = responseId;
    }

    public void setResponseData(ResponseDataBean responseData) {
        this.responseData = responseData;
    }


    public static class ResponseDataBean {

        private int code;
        private AuthCodeBean authCode;

        public void setCode(int code) {
            this.code = code;
        }

        public void setAuthCode(AuthCodeBean authCode) {
            this.authCode = authCode;
        }


        public static class AuthCodeBean {

            private String accessToken;
            private String id;

            public void setAccessToken(String accessToken) {
                this.accessToken = accessToken;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
