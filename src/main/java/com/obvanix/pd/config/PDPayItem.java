/*
 * An immutable description of one item for sale: the constructor sets all four fields once, and
 * the getters only read them, so a serialized copy keeps the same values.
 */
package com.obvanix.pd.config;

import java.io.Serializable;

/**
 * What the game sells: name, number, price and the game's own callback info.
 */
public class PDPayItem implements Serializable {
    private final String goodsName;
    private final String goodsNumber;
    private final double goodsPrice;
    private final String callbackInfo;

    /**
     * No argument is checked, so nulls and a negative or zero price are stored as given.
     */
    public PDPayItem(String goodsName, String goodsNumber, double goodsPrice, String callbackInfo) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsPrice = goodsPrice;
        this.callbackInfo = callbackInfo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }
}
