/*
 * Serializable holder of a download url and separate iOS and Android version strings, with plain
 * getters, setters and a toString that prints all three.
 */
package com.torbelio.voice.mobile.entry;

import java.io.Serializable;

public class DownLoad implements Serializable {

    @Override
    public String toString() {
        return "DownLoad{" +
                "url='" + url + '\'' +
                ", ios_version='" + ios_version + '\'' +
                ", android_version='" + android_version + '\'' +
                '}';
    }

    /**
     * The field names keep their underscores, and the accessor names follow them, as in
     * getIos_version.
     */
    private String url;
    private String ios_version;
    private String android_version;

    public String getAndroid_version() {
        return android_version;
    }

    public String getIos_version() {
        return ios_version;
    }

    public String getUrl() {
        return url;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    public void setIos_version(String ios_version) {
        this.ios_version = ios_version;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
