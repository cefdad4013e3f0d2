package com.garbenia.booking.bean;

/**
 * Member summary from getMemInfo. errorCode "COMC0003" means the session is not logged in;
 * realNameState "1" means the member's real name is verified.
 */
public class MemInfoBean {

    private String errorCode;
    private String nickName;
    private String levelName;
    private String proints;
    private String growInfo;
    private String headUrl;
    private String cellphone;
    private String realNameState;
    private BalanceBean balance;

    public String getErrorCode() {
        return errorCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getProints() {
        return proints;
    }

    public String getGrowInfo() {
        return growInfo;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getRealNameState() {
        return realNameState;
    }

    public BalanceBean getBalance() {
        return balance;
    }


    /**
     * The wallet: its balance, and status true once the wallet is opened.
     */
    public static class BalanceBean {

        private String balance;
        private boolean status;

        public String getBalance() {
            return balance;
        }

        public boolean isStatus() {
            return status;
        }
    }
}
