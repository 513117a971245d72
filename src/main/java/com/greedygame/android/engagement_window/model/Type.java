/*
 * Maps the strings "native" and "float" to enum constants, using a lookup table built once from
 * values() when the enum loads.
 */
package com.greedygame.android.engagement_window.model;

import java.util.HashMap;
import java.util.Map;

public enum Type {

    NATIVE("native"), FLOAT("float");

    private final String value;
    private final static Map<String, Type> map;

    static {
        map = new HashMap<>();
        for (Type format : values()) {
            map.put(format.value, format);
        }
    }


    /**
     * Lookup is exact and case-sensitive: "native" gives NATIVE, while "Native", any unknown
     * string or null gives null.
     */
    public static Type valueFor(String value) {
        return map.get(value);
    }

    private Type(String type) {
        this.value = type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the lowercase string, so concatenation and logging show "float" rather than
        // FLOAT.
        return value;
    }

}
