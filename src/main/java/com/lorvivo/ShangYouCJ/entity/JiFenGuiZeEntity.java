/*
 * Serializable pair of a text Brief and an integer Coin, built either empty or from both values.
 */
package com.lorvivo.ShangYouCJ.entity;

import java.io.Serializable;

public class JiFenGuiZeEntity implements Serializable {

    private String Brief;
    private int Coin;


    /**
     * Leaves Brief null and Coin 0.
     */
    public JiFenGuiZeEntity() {
    }

    public JiFenGuiZeEntity(String brief, int coin) {
        Brief = brief;
        Coin = coin;
    }

    public int getCoin() {
        return Coin;
    }

    public void setCoin(int coin) {
        Coin = coin;
    }

    public String getBrief() {
        return Brief;
    }

    public void setBrief(String brief) {
        Brief = brief;
    }

    @Override
    public String toString() {
        // Coin is quoted like a string, so a Coin of 5 prints as Coin='5'.
        return "JiFenGuiZeEntity{" +
                "Brief='" + Brief + '\'' +
                ", Coin='" + Coin + '\'' +
                '}';
    }
}
