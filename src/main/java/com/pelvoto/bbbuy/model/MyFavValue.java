package com.pelvoto.bbbuy.model;

import java.io.Serializable;

/**
 * A favourite or a like remembered on the device: which user marked which good, and the
 * favourite's ID at the backend.
 */
public class MyFavValue implements Serializable {

    private int GoodID;
    private int UserID;
    private int FavID;

    public int getGoodID() {
        return GoodID;
    }

    public void setGoodID(int goodID) {
        GoodID = goodID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getFavID() {
        return FavID;
    }

    public void setFavID(int favID) {
        FavID = favID;
    }
}
