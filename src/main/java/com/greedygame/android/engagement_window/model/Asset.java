package com.greedygame.android.engagement_window.model;

/**
 * One unit of a campaign as the server sends it: its type and its data as JSON text.
 */
public class Asset {
    private Type type;
    /**
     * The data is JSON text still to be parsed according to the type.
     */
    private String data;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
