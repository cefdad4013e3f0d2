/*
 * Plain data holder pairing an ok flag with a UserBean, a nested ThirdUserInfoBean of four
 * Strings, a bind flag, an ssoKey and an accountId. Only accessors are present, and no field is
 * derived from another.
 */
package com.garbenia.booking.bean;

import com.garbenia.booking.http.models.entity.UserBean;

public class ThirdLoginBean {

    private boolean ok;
    private UserBean user;
    private ThirdUserInfoBean thirdUserInfo;
    /**
     * Primitive boolean, so it reads as false until setBind is called.
     */
    private boolean bind;
    private String ssoKey;
    private int accountId;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public ThirdUserInfoBean getThirdUserInfo() {
        return thirdUserInfo;
    }

    public void setThirdUserInfo(ThirdUserInfoBean thirdUserInfo) {
        this.thirdUserInfo = thirdUserInfo;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    /**
     * ssoKey and accountId have getters but no setters, and nothing in this class writes them, so
     * through this class's own methods they stay null and 0.
     */
    public String getSsoKey() {
        return ssoKey;
    }

    public int getAccountId() {
        return accountId;
    }


    /**
     * Static nested holder; bindValue, thirdType, nickName and headUrl are each null until their
     * setter is called.
     */
    public static class ThirdUserInfoBean {

        private String bindValue;
        private String thirdType;
        private String nickName;
        private String headUrl;

        public String getBindValue() {
            return bindValue;
        }

        public void setBindValue(String bindValue) {
            this.bindValue = bindValue;
        }

        public String getThirdType() {
            return thirdType;
        }

        public void setThirdType(String thirdType) {
            this.thirdType = thirdType;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }
    }
}
