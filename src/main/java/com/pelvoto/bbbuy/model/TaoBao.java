package com.pelvoto.bbbuy.model;

import java.io.Serializable;

/**
 * A named entry with an image link and a target link, read-only here and filled by reflection.
 */
public class TaoBao implements Serializable {

    private String Name;
    private String ImageUrl;
    private String Url;

    public String getName() {
        return Name;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getUrl() {
        return Url;
    }
}
