/*
 * Holds app-update settings as plain mutable fields, each reached through its own getter and
 * setter, with no checks or logic between them. Each getter returns exactly what its setter last
 * stored, or null (0 for the int) if the setter was never called.
 */
package com.garbenia.booking.bean;

import java.util.List;

public class UpdateBean {
    private String update_range;
    private String android_version;
    private String android_update_url;
    private String android_updatenote;
    /**
     * Kept as an int rather than a boolean; the class gives no meaning to particular values, and
     * it reads 0 until set.
     */
    private int mandatory_upgrade;
    private List<String> user_list;
    private List<String> store_list;

    public String getUpdate_range() {
        return this.update_range;
    }

    public void setUpdate_range(String update_range) {
        this.update_range = update_range;
    }

    public String getAndroid_version() {
        return this.android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    public String getAndroid_update_url() {
        return this.android_update_url;
    }

    public void setAndroid_update_url(String android_update_url) {
        this.android_update_url = android_update_url;
    }

    public String getAndroid_updatenote() {
        return this.android_updatenote;
    }

    public void setAndroid_updatenote(String android_updatenote) {
        this.android_updatenote = android_updatenote;
    }

    public int getMandatory_upgrade() {
        return this.mandatory_upgrade;
    }

    public void setMandatory_upgrade(int mandatory_upgrade) {
        this.mandatory_upgrade = mandatory_upgrade;
    }

    public List<String> getUser_list() {
        return this.user_list;
    }

    /**
     * Stores the caller's list reference itself, not a copy, so later changes to that list show
     * through getUser_list.
     */
    public void setUser_list(List<String> user_list) {
        this.user_list = user_list;
    }

    public List<String> getStore_list() {
        return this.store_list;
    }

    /**
     * Like setUser_list, keeps the given reference, so the caller and this bean share one list.
     */
    public void setStore_list(List<String> store_list) {
        this.store_list = store_list;
    }
}
