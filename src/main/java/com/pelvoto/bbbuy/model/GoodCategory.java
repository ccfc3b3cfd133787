/*
 * A goods category: ID, name and image link. It has no setters, so its fields are filled by
 * reflection such as Gson.
 */
package com.pelvoto.bbbuy.model;

import java.io.Serializable;

public class GoodCategory implements Serializable {

    private int ID;
    private String Name;
    private String ImageUrl;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
}
