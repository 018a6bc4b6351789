/*
 * Keeps string parameters in insertion order; an int value is stored as its decimal text, so price
 * 600 reads back as "600", and an unset key gives null.
 */
package com.lenovo.lsf.gamesdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's pay order: notifyurl, appid, waresid, exorderno, price (in cents) and cpprivateinfo.
 */
public class GamePayRequest {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public String getParam(String key) {
        return params.get(key);
    }
}
