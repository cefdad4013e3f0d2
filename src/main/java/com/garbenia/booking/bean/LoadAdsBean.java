package com.garbenia.booking.bean;

import java.util.List;

/**
 * Banner ads of one position. ads is null when the reply has none.
 */
public class LoadAdsBean {

    private List<AdsBean> ads;

    public List<AdsBean> getAds() {
        return ads;
    }


    /**
     * An ad's picture and where a tap goes: gotoType "THIRDH5" opens gotoUrl as an outside web
     * page, anything else as a page of the app's H5 site.
     */
    public static class AdsBean {

        private String imgUrl;
        private String gotoType;
        private String gotoUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getGotoType() {
            return gotoType;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }
    }
}
