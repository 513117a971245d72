/*
 * Holds a parsed init response: the campaign's id, priority, expiry and offline flag, plus its
 * list of assets, each carrying a type and its data as JSON text.
 */
package com.greedygame.android.engagement_window.model;

import java.util.List;

/**
 * The campaign that the server's init response describes.
 */
public class InitResponse {
    private String campaignId;
    private String random;
    /**
     * Unset int and long fields read as 0, and isOffline reads as false.
     */
    private int priority;
    private long expiry;
    private boolean isOffline;
    /**
     * Stays null until setAssets is called, so readers must handle a response without assets.
     */
    private List<Asset> assets;

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public boolean getOffline() {
        return isOffline;
    }

    public void setIsOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }
}
