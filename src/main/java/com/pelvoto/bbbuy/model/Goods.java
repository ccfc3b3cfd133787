/*
 * One good as the backend describes it, read-only here. With no setters, reflection-based parsing
 * such as Gson fills the fields by their exact capitalised names, so renaming a field stops it
 * from being filled.
 */
package com.pelvoto.bbbuy.model;

import java.io.Serializable;

public class Goods implements Serializable {

    private int ID;
    private String Title;
    /**
     * Price stays the text the backend sent; no number is parsed from it.
     */
    private String Price;
    private String ImageUrl;
    private String ImageUrlHD;
    private String SourceSite;
    /**
     * Both dates are kept as the raw strings received.
     */
    private String CreateDate;
    private String UpdateDate;
    private String Description;
    private String Content;
    private int Zan;
    private int CommentNums;
    private int XingZhi;
    private int HaiTao;

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getPrice() {
        return Price;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getImageUrlHD() {
        return ImageUrlHD;
    }

    public String getSourceSite() {
        return SourceSite;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getUpdateDate() {
        return UpdateDate;
    }

    public String getDescription() {
        return Description;
    }

    public String getContent() {
        return Content;
    }

    public int getZan() {
        return Zan;
    }

    public int getCommentNums() {
        return CommentNums;
    }

    public int getXingZhi() {
        return XingZhi;
    }

    public int getHaiTao() {
        return HaiTao;
    }
}
