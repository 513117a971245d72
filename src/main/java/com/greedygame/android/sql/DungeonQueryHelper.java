/*
 * Builds the SQL text for DungeonMaster's three tables: eventlog, themes (unique on theme_id,
 * random_id, path) and floatads (unique on theme_id, unit_id). String arguments go through quote,
 * which escapes them into SQL literals. Numbers and id lists are appended to the statement as they
 * are. Event queries combine time bounds, the queued and synced_at flags and an _id paging cursor;
 * the theme and float ad queries select or delete rows by id, key or expiry.
 */
package com.greedygame.android.sql;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.greedygame.android.constants.DeathStarConstants;
import com.greedygame.android.logger.Logger;

import java.util.List;

/**
 * Contains all the queries used in the dungeon helper class
 */

class DungeonQueryHelper {

    //====================EVENT LOG====================//

    public static final String EVENT_LOG_CREATE_QUERY = "CREATE TABLE eventlog("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "event TEXT NOT NULL,"
            + "created_at INTEGER NOT NULL,"
            + "synced_at integer DEFAULT 0, "
            + "tries integer DEFAULT 0,"
            + "queued integer DEFAULT 0,"
            + "extras TEXT DEFAULT '{}',"
            + "is_offline INTEGER DEFAULT 0, "
            + "UNIQUE("
            + "event,created_at"
            + " " +
            ")" + ")";

    /**
     * Resets queued on every eventlog row with no WHERE clause.
     */
    public static final String DEQUEUE_ALL_QUERY = "UPDATE eventlog SET queued = 0";

    public static String getDequeueQuery(long id) {
        return "UPDATE eventlog SET queued=0 WHERE _id=" + id;
    }


    /** increments the number of tries for a event whenever it fails
     *
     * @param id event's db id
     * @return returns the query
     */
    public static String incrementTriesCount(long id) {

        // Adds one to the row's retry counter in place, inside the database, so no read is needed
        // beforehand.
        return "UPDATE eventlog SET tries=tries+1 WHERE _id=" + id;
    }

    /**
     * Constructs and returns the query for getting the events list table
     * @param type [{@link DeathStarConstants.Type#ALL} | {@link DeathStarConstants.Type#NOT_SYNCED}]
     * @param after only events created after this time stamp
     * @param before only events created before this time stamp
     * @param batchSize the maximum number of events returned
     * @param lastFetchedId only events with a greater id than this one
     * @return returns the query
     */
    public static String getEventsListQuery(int type , long after , long before, int batchSize, int lastFetchedId) {
        // Stays empty when type matches neither ALL nor NOT_SYNCED.
        String eventListQuery = "";
        //if all is selected
        if(type == (DeathStarConstants.Type.ALL.getValue())) {
            // Both bounds are exclusive: with after=100 and before=200, rows created at exactly
            // 100 or 200 are left out. Only rows with queued='0' and an _id above the last fetched
            // id are included, capped at batchSize rows.
            eventListQuery = "SELECT * FROM eventlog WHERE " +
                    "((created_at>" + after + ")" +
                    " AND " +
                    "(created_at < " + before +")" +
                    " AND (queued='0') AND (_id > " + lastFetchedId +")"+
                    ")" + " LIMIT "+ batchSize;

        }
        else if(type == (DeathStarConstants.Type.NOT_SYNCED.getValue())) {
            eventListQuery = "SELECT * FROM eventlog WHERE " +
                    "((created_at>" + after + ")" +
                    " AND " +
                    "(created_at < " + before +") AND " +
                    "synced_at='0'" + " AND " +
                    "queued='0' AND _id > " + lastFetchedId + ")" + " LIMIT "+ batchSize;
        }
        return eventListQuery;
    }

    public static String getSyncingAndDequeueQuery(List<Integer> ids , long syncedAt) {

        StringBuilder queryBuilder = new StringBuilder("UPDATE eventlog");

        queryBuilder.append(" SET synced_at")
                .append(" = ").append(syncedAt)
                .append(", queued = 0")
                .append(" WHERE _id")
                .append(" IN  (");
        // Writes the ids as a comma-separated list. For ids [3, 7, 9] and syncedAt 1000, the
        // result is "UPDATE eventlog SET synced_at = 1000, queued = 0 WHERE _id IN  (3,7,9)".
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            if(i!=0) {
                queryBuilder.append(",");
            }
            queryBuilder.append(ids.get(i));
        }
        queryBuilder.append(")");
        // Logs the full statement at debug level before returning it.
        Logger.getLogger().d(queryBuilder.toString());
        return queryBuilder.toString();
    }


    //================= THEMES TABLE=======================//

    public static final String THEMES_CREATE_QUERY = "CREATE TABLE themes("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "theme_id TEXT NOT NULL,"
            + "random_id TEXT NOT NULL,"
            + "expiry INTEGER , "
            + "extras TEXT DEFAULT '{}',"
            + "offline INTEGER DEFAULT 0,"
            + "priority TEXT DEFAULT 0,"
            + "path TEXT NOT NULL , "
            + "UNIQUE("
            + "theme_id,random_id,path"
            + ")" + ")";

    public static String getThemeCachedQuery(String themeId , String randomId, String path) {
        // EXISTS returns a single row holding 1 when a matching theme is stored and 0 otherwise.
        return "SELECT EXISTS ( SELECT * FROM themes WHERE theme_id=" + quote(themeId) +
                " AND random_id=" + quote(randomId) + " AND path="
                + quote(path) + ")";

    }

    public static String getDeleteThemeQuery(List<String> themeIDList){
        // The ids are joined without quotes, so ["4", "8"] becomes "IN (4, 8)". These are _id
        // values, not theme_id strings.
        return "DELETE FROM themes WHERE _id" +
                " IN (" + TextUtils.join(", " , themeIDList)+ ")";
    }

    public static String getDeleteExpiredThemesQuery(long ts) {
        // The comparison is strict: a theme whose expiry equals ts is kept.
        return "DELETE FROM themes WHERE expiry < " + ts;
    }

    public static String getDeleteThemeQuery(int themeID) {
        return "DELETE FROM themes WHERE _id=" + themeID;
    }

    public static String getExpiredThemesQuery(long createdAt) {
        // This uses the same strict expiry condition as getDeleteExpiredThemesQuery, so with an
        // equal timestamp, the rows selected here are the ones that query deletes.
        return "SELECT * FROM themes" +
                " WHERE expiry" +
                " < " + createdAt;
    }

    public static String getAllThemesQuery() {
        return "SELECT * FROM themes";
    }

    public static String getThemeQuery(long id) {
        return "SELECT * FROM themes WHERE _id =" + id;
    }

    public static String getThemeQuery(String themeID , String randomID, String path) {
        // Matches rows with the same theme_id and random_id but a path different from the one
        // given.
        return "SELECT * FROM themes WHERE theme_id =" + quote(themeID) + " AND random_id ="
                + quote(randomID) + " AND path!=" + quote(path);
    }

    public static String getThemesUpdateQuery(String themeId, String randomId) {
        // Matches other stored versions of a theme: the same theme_id with any other random_id.
        return "SELECT * FROM themes WHERE theme_id = " + quote(themeId) +
                " AND random_id !=" + quote(randomId);
    }

    public static String isOfflineCampaignAvailable() {
        return "SELECT * FROM themes WHERE offline =1";
    }

    public static String getOfflineTheme() {
        // The subquery takes MAX(priority) over the whole table, not only offline rows. Rows are
        // ordered by expiry ascending, so the one expiring soonest comes first. On an empty table,
        // MAX is NULL and nothing matches.
        return "SELECT * FROM themes" +
                " WHERE offline =1"
                + " AND priority="
                + "( SELECT MAX(priority) FROM themes)"
                + " ORDER BY expiry ASC";
    }


    //====================FLOATADS TABLE==========================//

    public static final String FLOATADS_CREATE_QUERY = "CREATE TABLE floatads("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "theme_id TEXT NOT NULL,"
            + "unit_id TEXT NOT NULL,"
            + "json TEXT NOT NULL,"
            + "ispreview INTEGER DEFAULT 0, "
            + "UNIQUE("
            + "theme_id,unit_id "
            + ")" + ")";

    public static String getExpiredFloats(String themeId) {
        // This is a DELETE that removes every float ad stored under the given key. The callers
        // pass the combined "theme_id-random_id" string.
        return "DELETE FROM floatads WHERE theme_id =" + quote(themeId);
    }

    public static String getBannerContentQuery(String unitId,String themeId) {
        // Because floatads is unique on (theme_id, unit_id), at most one row matches, whether it
        // is a preview row or not.
        return "SELECT * FROM floatads WHERE unit_id = " + quote(unitId)
                +" AND theme_id="+quote(themeId);
    }

    public static String getDeletePreviewFloats() {
        // Removes only rows inserted through insertPreviewFloatAd, which set ispreview=1.
        return "DELETE FROM floatads WHERE ispreview=1";
    }
    public static String getEnqueueQuery(String event , long created , String extras) {
        // Inserts with queued=1. is_offline, tries and synced_at take their column defaults, and a
        // repeated event and created_at pair violates the UNIQUE constraint.
        return "INSERT INTO eventlog( event , created_at , extras , queued) "
                + "VALUES (" + quote(event) + " , " + created + " , " +
                quote(extras) + " , 1)";
    }

    /**
     * Turns a value into a quoted SQL string literal, escaping any quotes inside it
     */
    private static String quote(String value) {
        // String.valueOf turns a null argument into the text null, which is then quoted, so it
        // matches the literal string and not SQL NULL. For example, quote("it's") gives 'it''s'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
