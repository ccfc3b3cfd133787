/*
 * One user's comment on a good; CommentAdapter shows the user name, the date passed through
 * DeviceUtils.formatDate, and the content text.
 */
package com.pelvoto.bbbuy.model;

import java.io.Serializable;

public class GoodsComment implements Serializable {

    private String Content;
    private String UserName;
    /**
     * This is the raw date string, formatted only when shown.
     */
    private String CreateDate;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }
}
