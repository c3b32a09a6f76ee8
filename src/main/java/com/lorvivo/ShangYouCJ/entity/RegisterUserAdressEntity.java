package com.lorvivo.ShangYouCJ.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The user's address as LoginFragment reads it with gson from the stored "Address" JSON (the
 * keys utils.Address writes). It is kept on the user, which travels in Bundles, hence
 * Serializable.
 */
public class RegisterUserAdressEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Name;
    private String Address;
    private String Telphone;

    /**
     * The same JSON text it was read from: the readers of the user's "Address" turn the value
     * into text and parse it with JSONObject.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
