package com.garbenia.booking.model;

/**
 * What UpdateUtils.getUpdateInfo reads from the update XML: the latest version, the address of
 * its apk, the notes shown in the update dialog, and the server domain the old screens use.
 */
public class UpdateInfo {
    private String version;
    private String url;
    private String description;
    private String domain;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
