/*
 * Holds the exchange rate and the name of the game currency.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 充值兑换比例和游戏币名称
 */
public class RateConfig {
    private float rate;
    private String currencyUnit;

    public RateConfig() {
    }

    public RateConfig(JSONObject json) {
        // A missing or non-numeric rate gives 0, and the double is narrowed to float; the
        // no-argument constructor leaves the unit null.
        rate = (float) json.optDouble("rate", 0);
        currencyUnit = json.optString("currency_unit");
    }

    public float getRate() {
        return rate;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }
}
