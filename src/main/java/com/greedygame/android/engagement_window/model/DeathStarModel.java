/*
 * Plain holder for sync settings: an interval, a type code, a sync window bounded by syncAfter and
 * syncBefore, a URL and a batch size. The three time setters take seconds and store milliseconds,
 * so their getters return milliseconds.
 */
package com.greedygame.android.engagement_window.model;

public class DeathStarModel {
    private Long mInterval;
    private Integer dsType;
    /**
     * Defaults to 0, so getSyncAfter has a value even if its setter is never called; mInterval and
     * syncBefore stay null until set.
     */
    private Long syncAfter = 0L;
    private Long syncBefore;
    private String url;
    private Integer batchSize;

    public Long getInterval() {
        return mInterval;
    }

    /**
     * @param interval this is in seconds
     */
    public void setInterval(Long interval) {
        // Stored in milliseconds: 30 seconds becomes 30000. A null argument throws
        // NullPointerException when unboxed for the multiply.
        mInterval = interval * 1000;
    }

    public Integer getDsType() {
        return dsType;
    }

    public void setDsType(Integer dsType) {
        this.dsType = dsType;
    }

    public Long getSyncAfter() {
        return syncAfter;
    }

    /**
     * @param syncAfter this is in seconds
     */
    public void setSyncAfter(Long syncAfter) {
        this.syncAfter = syncAfter * 1000;
    }

    public Long getSyncBefore() {
        return syncBefore;
    }

    /**
     * @param syncBefore this is in seconds
     */
    public void setSyncBefore(Long syncBefore) {
        this.syncBefore = syncBefore * 1000;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }
}
