/*
 * A strategy category identified by its ID and name, with no setters.
 */
package com.pelvoto.bbbuy.model;

import java.io.Serializable;

public class StrategyCategory implements Serializable {

    private int ID;
    private String Name;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
