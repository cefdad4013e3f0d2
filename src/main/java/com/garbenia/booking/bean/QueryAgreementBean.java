package com.garbenia.booking.bean;

import java.util.List;

/**
 * The documents found for an agreement code; each has the address of its page.
 */
public class QueryAgreementBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }


    public static class ListBean {

        private String contentUrl;

        public String getContentUrl() {
            return contentUrl;
        }
    }
}
