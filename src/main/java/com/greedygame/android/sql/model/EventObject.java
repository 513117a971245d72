/*
 * Holds one stored event record and turns it into a JSON object for sending. Fields are set
 * through the constructor or the setters. getJSONObject reads them back through the private
 * getters and writes them under snake_case keys, parsing extras as nested JSON instead of copying
 * it as text.
 */
package com.greedygame.android.sql.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventObject {

    private int id;
    private String event;
    private long created;
    private long synced;
    private int count;
    private String extras;
    private boolean offline;

    /**
     * Takes every field at once and checks none of them, so extras is only validated later, when
     * getJSONObject parses it.
     */
    public EventObject(int id, String event, long created, long synced, int count, String extras, boolean offline) {
        this.id = id;
        this.event = event;
        this.created = created;
        this.synced = synced;
        this.count = count;
        this.extras = extras;
        this.offline = offline;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    private String getEvent() {
        return this.event;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getCreated() {
        return this.created;
    }

    public void setSynced(long synced) {
        this.synced = synced;
    }

    private long getSynced() {
        return this.synced;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private int getCount() {
        return this.count;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    private String getExtras() {
        return this.extras;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    private boolean getOffline() {
        return this.offline;
    }

    /**
     * Output keys differ from field names: count becomes tries, id becomes _id, created and synced
     * gain an _at suffix, and offline becomes is_offline.
     */
    public JSONObject getJSONObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event", this.getEvent());
        jsonObject.put("created_at", this.getCreated());
        jsonObject.put("synced_at", this.getSynced());
        jsonObject.put("tries", this.getCount());
        jsonObject.put("_id", this.getId());
        // Extras must hold the text of a JSON object; any other text makes the JSONObject
        // constructor throw JSONException, and no object is returned.
        JSONObject extraJSON = new JSONObject(this.getExtras());
        jsonObject.put("extras", extraJSON);
        jsonObject.put("is_offline", this.getOffline());
        return jsonObject;
    }

}
