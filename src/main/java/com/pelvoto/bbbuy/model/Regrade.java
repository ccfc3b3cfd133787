package com.pelvoto.bbbuy.model;

import java.io.Serializable;

/**
 * The newest version of the app that the backend offers.
 */
public class Regrade implements Serializable {

    private String VersionCode;
    private String UpdateInfo;
    private String NewVerDownload;

    public String getVersionCode() {
        return VersionCode;
    }

    public String getUpdateInfo() {
        return UpdateInfo;
    }

    public String getNewVerDownload() {
        return NewVerDownload;
    }
}
