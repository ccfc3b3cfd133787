/*
 * A favourite from the backend list: its own ID and the full good it marks.
 */
package com.pelvoto.bbbuy.model;

import java.io.Serializable;

public class MyFav implements Serializable {

    private int ID;
    private Goods Goods;

    public int getID() {
        return ID;
    }

    public Goods getGoods() {
        return Goods;
    }
}
