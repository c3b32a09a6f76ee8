package com.lorvivo.ShangYouCJ.utils;

/**
 * The user's default address as stored on the user: JsonUtil turns it into
 * {"Name", "Address", "Telphone"}, the keys that SureBuyFragment and GeRenZiLiaoFragment read.
 * The field names are those keys, spelling included.
 */
public class Address {

    private String Name;
    private String Address;
    private String Telphone;

    public void setName(String name) {
        Name = name;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setTelphone(String telphone) {
        Telphone = telphone;
    }
}
