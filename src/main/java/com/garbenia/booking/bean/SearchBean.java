package com.garbenia.booking.bean;

import java.util.List;

/**
 * Results of a keyword search. results is null when the reply has none.
 */
public class SearchBean {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }


    /**
     * The matched text and where a tap goes: gotoType "THIRDH5" opens url as an outside web
     * page, anything else as a page of the app's H5 site.
     */
    public static class ResultsBean {

        private String matchItem;
        private String gotoType;
        private String url;

        public String getMatchItem() {
            return matchItem;
        }

        public String getGotoType() {
            return gotoType;
        }

        public String getUrl() {
            return url;
        }
    }
}
