/*
 * A backend user account, saved on the device after registration.
 */
package com.pelvoto.bbbuy.model;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * RegisterActivity treats an ID above zero as a successful registration.
     */
    private int ID;
    private String Name;
    private String Password;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
