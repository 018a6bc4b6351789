/*
 * Immutable name and value pair; Utils.encodeQs URL-encodes the name and sends a null value as an
 * empty string.
 */
package com.netease.ntunisdk.core.network;

/**
 * One query or form parameter.
 */
public class KeyValuePair {
    private final String name;
    private final String value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
