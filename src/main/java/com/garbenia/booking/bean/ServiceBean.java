package com.garbenia.booking.bean;

/**
 * A tile of the service grid. id picks the tile's action; serverType 1, 2 and 3 are the groups
 * 行程管理, 增值服务 and 售后服务, whose name ServiceFragment puts into mainName.
 */
public class ServiceBean {

    private int id;
    private int serverType;
    private String serverName;
    private String url;
    private String mainName;

    public int getId() {
        return id;
    }

    public int getServerType() {
        return serverType;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUrl() {
        return url;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }
}
