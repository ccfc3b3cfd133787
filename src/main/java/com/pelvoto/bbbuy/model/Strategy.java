/*
 * A strategy article with title, summary, full content, image link, update date and comment count.
 * It is read-only here, so reflection such as Gson fills its fields, one page at a time through
 * StrategyList.
 */
package com.pelvoto.bbbuy.model;

import java.io.Serializable;

public class Strategy implements Serializable {

    private int ID;
    private String Title;
    private String Description;
    private String Content;
    private String ImageUrl;
    private String UpdateDate;
    private int CommentNums;

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getContent() {
        return Content;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getUpdateDate() {
        return UpdateDate;
    }

    public int getCommentNums() {
        return CommentNums;
    }
}
