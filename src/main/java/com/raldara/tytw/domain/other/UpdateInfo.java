/*
 * Serializable description of a client update: an int versionCode, a clientVersion string,
 * description text and a download link.
 */
package com.raldara.tytw.domain.other;

import java.io.Serializable;

/**
 * 客户端更新信息
 */
public class UpdateInfo implements Serializable {

    /**
     * The int versionCode and the clientVersion string are separate fields, and nothing here
     * derives one from the other, so any comparison must pick which one to use.
     */
    private int versionCode;
    private String clientVersion;
    private String description;
    private String downloadLink;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }
}
