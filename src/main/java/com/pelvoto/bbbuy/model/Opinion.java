/*
 * Serializable so FeedBackDetailActivity can receive it as the PARAMS_INFO intent extra.
 */
package com.pelvoto.bbbuy.model;

import java.io.Serializable;

/**
 * A feedback entry and the reply it got.
 */
public class Opinion implements Serializable {

    private int ID;
    private String Name;
    private String Content;
    private String CreateDate;
    /**
     * Null or empty when no reply exists yet; the detail screen then shows a placeholder text
     * instead.
     */
    private String Reply;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getContent() {
        return Content;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getReply() {
        return Reply;
    }
}
