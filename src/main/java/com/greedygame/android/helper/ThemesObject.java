/*
 * Holds one theme record: ids, an expiry time, extra data, a file path, a priority and an offline
 * flag, each read and written through getters and setters. The six-argument constructor fills
 * everything except priority and offline, which stay 0 and false until they are set.
 */
package com.greedygame.android.helper;

public class ThemesObject {
    private int dungeonID;
    private String themeID;
    private String randomID;
    private long expiryAt;
    private String extras;
    private String path;
    private int priority;
    private boolean offline;

    public ThemesObject(){}
    /**
     * The id argument is stored as dungeonID, which getID and setID read and write.
     */
    public ThemesObject(int id, String themeID, String randomID, long expiryAt, String extras, String path){
        this.dungeonID = id;
        this.themeID = themeID;
        this.randomID = randomID;
        this.expiryAt = expiryAt;
        this.extras = extras;
        this.path = path;

    }
    public void setThemeID(String themeID){
        this.themeID=themeID;
    }
    public void setPath(String path){
        this.path=path;
    }
    public void setRandomID(String randomID){
        this.randomID=randomID;
    }
    public void setExtras(String extras){
        this.extras=extras;
    }
    public void setExpiryAt(long expiryAt){
        this.expiryAt=expiryAt;
    }
    public String getThemeID(){
        return this.themeID;
    }
    public String getRandomID(){
        return this.randomID;
    }
    public String getExtras(){
        return this.extras;
    }
    public long getExpiryAt(){
        return this.expiryAt;
    }
    public int getID(){
        return this.dungeonID;
    }
    public String getPath() {
        return this.path;
    }
    public void setID(int id) {
        this.dungeonID = id;
    }
    public int getPriority() {
        return priority;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    /**
     * The flag is returned as 1 or 0 rather than as a boolean, although setOffline takes a
     * boolean.
     */
    public int getOffline() {
        return offline?1:0;
    }
    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
