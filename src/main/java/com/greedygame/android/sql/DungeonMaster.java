/*
 * A singleton SQLite helper that keeps three tables: an event log, downloaded themes, and float ad
 * JSON tied to a theme. Events are inserted with queued=1. getEventsList pages through rows with
 * queued=0, using the static mLastFetchedValue as a cursor over _id. The sync and dequeue methods
 * then record synced_at and set queued back to 0. Theme rows are unique on theme_id, random_id and
 * path. Deleting a theme first deletes the float ads whose theme_id is the combined key
 * "theme_id-random_id". Every SQL string comes from DungeonQueryHelper, and the float lookups use
 * CampaignManager's active theme as that key.
 */
package com.greedygame.android.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.greedygame.android.adhead.BannerContent;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.helper.ThemesObject;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.sql.model.EventObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The database helper class for the events
 */

public class DungeonMaster extends SQLiteOpenHelper {
    private static final String GGCORE_DB = "ggcore.db";
    /**
     * Raising this number makes onUpgrade run, and onUpgrade drops and recreates every table, so
     * all stored events, themes and float ads are discarded.
     */
    private static final int GGCORE_VERSION = 20;
    /**
     * Created lazily by the synchronized getInstance. The constructor reads
     * GreedyGameAgent.getAppContext() at that first call.
     */
    private static DungeonMaster mDungeonMaster;
    /**
     * Holds the _id of the last row returned by getEventsList, and the next query only asks for
     * rows with a larger _id. If a batch ends with id 7, the following call fetches _id > 7 until
     * resetLastFetched sets it back to 0. Because it is static, every caller shares this position.
     */
    private static int mLastFetchedValue = 0;


    public static synchronized DungeonMaster getInstance() {
        if(mDungeonMaster == null) {
            mDungeonMaster = new DungeonMaster();
        }
        return mDungeonMaster;
    }

    private DungeonMaster() {
        super(GreedyGameAgent.getAppContext(), GGCORE_DB, null, GGCORE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DungeonQueryHelper.EVENT_LOG_CREATE_QUERY);
        db.execSQL(DungeonQueryHelper.THEMES_CREATE_QUERY);
        db.execSQL(DungeonQueryHelper.FLOATADS_CREATE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops and the recreation run in one transaction, so an error before
        // setTransactionSuccessful rolls back to the old tables instead of leaving some tables
        // missing.
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS eventlog");
            db.execSQL("DROP TABLE IF EXISTS themes");
            db.execSQL("DROP TABLE IF EXISTS floatads");
            onCreate(db);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * inserts an event base object in the db
     * @param dungeonInterface event base object
     * @return the id of the db or -1 in case of failure
     */

    public long enqueue(DungeonInterface dungeonInterface) {
        // Copies the four fields out of the interface object and hands them to the private
        // overload that does the insert.
        return enqueue(dungeonInterface.getEventName(), dungeonInterface.getEventTime(),
                dungeonInterface.getExtras(), dungeonInterface.getOffline());
    }

    /**
     * resets the last fetched place holder value for the getEventsList function
     */
    void resetLastFetched() {
        mLastFetchedValue = 0;
    }

    /**
     * inserts all the parameters passed in to the database
     * @param event the event name
     * @param created the created time stamp
     * @param extras the extras json
     * @return the primary key id
     */

    private long enqueue(String event, long created ,String extras, int offline) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event", event);
        contentValues.put("created_at", created);
        contentValues.put("extras", extras);
        // New rows start with queued=1, while getEventsList only selects queued='0'. An event
        // therefore stays invisible to syncing until dequeue, dequeueAll or a sync update sets
        // queued to 0.
        contentValues.put("queued", 1);
        contentValues.put("is_offline", offline);

        // eventlog is UNIQUE on (event, created_at). Inserting the same name and timestamp twice
        // therefore fails, and insert returns -1 instead of a row id.
        long id = getWritableDatabase().insert("eventlog", null, contentValues);
        Logger.getLogger().d("[11.4.1] DeathStar inserting event : " + event + " created : " + created);
        return id;
    }

    void dequeueAll() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // Clears queued on every row, which makes the whole table eligible for getEventsList
            // again, subject to the mLastFetchedValue cursor.
            db.execSQL(DungeonQueryHelper.DEQUEUE_ALL_QUERY);
            db.setTransactionSuccessful();
            Logger.getLogger().d("[11.4.2] DeathStar dequeue all entries ");
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * dequeue a particular row in the db based on the id passed
     * @param id primary key id of the row
     */

    public void dequeue(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // Sets queued=0 on this single row so that a later getEventsList call can return it again.
        db.execSQL(DungeonQueryHelper.getDequeueQuery(id));
        Logger.getLogger().d("[11.4.3] DeathStar dequeued entry with id: " + id);
    }

    public void updateSyncedAndDequeue(long id , long syncedAt) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced_at", syncedAt);

        // The synced_at='0' guard keeps the first sync time: a row that already has a synced_at is
        // left unchanged. The dequeue that follows still runs in either case.
        db.update("eventlog" , contentValues, "_id=" + id + " AND synced_at='0'", null);

        dequeue(id);
        Logger.getLogger().i("[11.4.4] DeathStar syncing ID: "+ id + " syncedAt: " +syncedAt);
    }

    public void updateSyncedAndDequeue(List<Integer> eventIds , long syncedAt) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // One UPDATE with an IN list sets synced_at for every listed id, without the
            // synced_at='0' guard of the single-id overload, and clears queued in the same
            // statement.
            db.execSQL(DungeonQueryHelper.getSyncingAndDequeueQuery(eventIds, syncedAt));
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * increment the tries by 1 for a particular row identified by the primary key
     * @param id the primary key id of the row
     */

    public void updateTries(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // tries starts at 0 from the column default and rises by one on each call.
        db.execSQL(DungeonQueryHelper.incrementTriesCount(id));
        Logger.getLogger().d("[11.4.5] DeathStar incrementing tries with ID: " + id);
    }

    /**
     * gets a @{@link EventObject} from the cursor passed in
     * @param cursor db cursor
     * @return the @{@link EventObject}
     */
    private EventObject getEvent(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        long created = cursor.getLong(cursor.getColumnIndex("created_at"));
        long synced = cursor.getLong(cursor.getColumnIndex("synced_at"));
        int count = cursor.getInt(cursor.getColumnIndex("tries"));
        String event = cursor.getString(cursor.getColumnIndex("event"));
        String extras = cursor.getString(cursor.getColumnIndex("extras"));
        int offline = cursor.getInt(cursor.getColumnIndex("is_offline"));

        // is_offline is turned into a boolean by comparing with 1, so any other stored value reads
        // as false.
        return new EventObject(id , event , created , synced , count , extras, offline == 1);

    }

    /**
     * get a list of events based on the filters applied
     *
     * @param type [{@link DeathStarConstants.Type#ALL} | {@link DeathStarConstants.Type#NOT_SYNCED}]
     *             either all the database rows or those rows which are not synced
     * @param after retrieves events that are created after this epoch timestamp
     * @param before retrieves events that are created before time stamp
     * @param batchSize all the events are fetched in batches, only a limited number of events are fetched
     *                 in each batch
     * @return a ArrayList of @{@link EventObject} after applying all the filters
     */

    ArrayList<EventObject> getEventsList(int type , long after , long before, int batchSize) {
        // The paging cursor is read here, so the query only returns rows with _id greater than the
        // last id this method handed out.
        String eventListQuery = DungeonQueryHelper.getEventsListQuery(type , after , before , batchSize, mLastFetchedValue);
        SQLiteDatabase db = getWritableDatabase();
        // The reads, the per-row updates and the cursor move all happen inside one transaction, so
        // the queued flags are committed together.
        db.beginTransaction();
        Cursor cursor = db.rawQuery(eventListQuery , null);
        cursor.moveToFirst();
        ArrayList<EventObject> eventsList = new ArrayList<>();
        for (int i=0; i<cursor.getCount() ; i++) {
            EventObject eventObject = getEvent(cursor);
            ContentValues  cv = new ContentValues();
            // Each returned row gets queued=1, so later calls skip it until something sets queued
            // back to 0.
            cv.put("queued" , 1);
            db.update("eventlog" , cv, "_id="+eventObject.getId(), null);
            eventsList.add(eventObject);
            cursor.moveToNext();
        }
        // An empty batch leaves mLastFetchedValue unchanged. Otherwise it takes the id of the last
        // row in the result: with batchSize 3 and rows 4, 9 and 12, it becomes 12.
        if(eventsList.size() > 0) {
            mLastFetchedValue = eventsList.get(eventsList.size()-1).getId();
        }

        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        Logger.getLogger().i("[11.4.6] DeathStar creating events for syncing: ");
        return eventsList;
    }

    public void addTheme(ThemesObject themesObject) {
        // TextUtils.isEmpty is true for both null and "", so themes without an id are never
        // stored. A duplicate (theme_id, random_id, path) makes the insert fail silently, but the
        // log line is still printed.
        if(!TextUtils.isEmpty(themesObject.getThemeID())) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("theme_id", themesObject.getThemeID());
            contentValues.put("random_id", themesObject.getRandomID());
            contentValues.put("expiry", themesObject.getExpiryAt());
            contentValues.put("priority", themesObject.getPriority());
            contentValues.put("offline", themesObject.getOffline());
            contentValues.put("path", themesObject.getPath());
            db.insert("themes", null, contentValues);

            Logger.getLogger().i("[11.4.7] Inserting theme : " + themesObject.getThemeID() +
                    " randomID " + themesObject.getRandomID() + " expiry " +
                    themesObject.getExpiryAt() + "priority" + themesObject.getPriority() + " Offline" + themesObject.getOffline());
        }
    }


    public boolean isThemeCached(String themeId , String randomId, String path) {
        Logger.getLogger().i("[11.4.8] ThemesDB : Checking if already cached");
        boolean isCached = false;
        String isThemesQuery = DungeonQueryHelper.getThemeCachedQuery(themeId, randomId, path);
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(isThemesQuery, null);
        if(cursor.moveToFirst()) {
            // The EXISTS query returns a single 0 or 1 in its first column.
            isCached = cursor.getInt(0) == 1;
        }
        cursor.close();
        return isCached;
    }


    /**
     * Deletes the theme square ad campaigns from DB whose TTL has expired
     *
     * @param ts current timestamp
     */

    public void deleteExpiredThemes(long ts) {
        Logger.getLogger().i("[11.4.9] Deleting expired themes");
        String expiredThemes = DungeonQueryHelper.getExpiredThemesQuery(ts);

        SQLiteDatabase db = getWritableDatabase();

        // The expired rows are read before anything is deleted, because their theme_id and
        // random_id are needed to build the float ad key. Deleting themes first would lose those
        // keys.
        Cursor cursor = db.rawQuery(expiredThemes, null);
        cursor.moveToFirst();

        for(int i=0; i<cursor.getCount(); i++) {

            // For a theme row with theme_id "t1" and random_id "r9", this deletes float ads whose
            // theme_id is "t1-r9".
            String expiredFloatThemes = DungeonQueryHelper
                    .getExpiredFloats(cursor.getString(cursor
                    .getColumnIndex("theme_id"))+
                    "-"+cursor.getString(cursor.getColumnIndex("random_id")));

            SQLiteDatabase dbFloat = getWritableDatabase();
            dbFloat.execSQL(expiredFloatThemes);
            cursor.moveToNext();
        }
        cursor.close();

        // The same ts is used as for the select above, so the theme rows removed here are the ones
        // whose float ads were just deleted.
        String deleteExpiredThemesQuery = DungeonQueryHelper.getDeleteExpiredThemesQuery(ts);
        getWritableDatabase().execSQL(deleteExpiredThemesQuery);
        Logger.getLogger().d("[11.4.10] Expired themes deleted");
    }

    public void deleteThemes(List<String> themeIDList) {
        // Deletes by _id only, inside a transaction. Float ads belonging to these themes are not
        // removed.
        String deleteThemeQuery = DungeonQueryHelper.getDeleteThemeQuery(themeIDList);
        executeQuery(deleteThemeQuery);
    }

    public void deleteTheme(int themeID) {
        // Looks up the row by its _id and removes that theme's float ads under the
        // "theme_id-random_id" key before deleting the theme row itself.
        String themeDetails = DungeonQueryHelper.getThemeQuery(themeID);
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(themeDetails, null);
        cursor.moveToFirst();

        String deleteExpiredFloat = DungeonQueryHelper
                .getExpiredFloats(cursor.getString(cursor
                        .getColumnIndex("theme_id")) +
                        "-" + cursor.getString(cursor.getColumnIndex("random_id")));
        SQLiteDatabase dbFloat = getWritableDatabase();
        dbFloat.execSQL(deleteExpiredFloat);

        String deleteThemeQuery = DungeonQueryHelper.getDeleteThemeQuery(themeID);
        executeQuery(deleteThemeQuery);
        cursor.close();
    }

    public void deleteTheme(String themeID  , String randomID , String path) {
        // The query matches rows with the same theme_id and random_id but a different path. Only
        // the first matching row, and its float ads, is removed; when nothing matches, nothing is
        // deleted.
        String themeDetails = DungeonQueryHelper.getThemeQuery(themeID , randomID , path);
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(themeDetails, null);
        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            String deleteExpiredFloat = DungeonQueryHelper
                    .getExpiredFloats(cursor.getString(cursor
                            .getColumnIndex("theme_id")) +
                            "-" + cursor.getString(cursor.getColumnIndex("random_id")));
            SQLiteDatabase dbFloat = getWritableDatabase();
            dbFloat.execSQL(deleteExpiredFloat);

            String deleteThemeQuery = DungeonQueryHelper.getDeleteThemeQuery(cursor.getInt(cursor
                    .getColumnIndex("_id")));
            executeQuery(deleteThemeQuery);
        }
        cursor.close();

    }

    private void executeQuery(String query) {
        SQLiteDatabase db = getWritableDatabase();
        // Runs a single statement inside its own transaction. deleteThemes and both deleteTheme
        // overloads use it for the final DELETE.
        db.beginTransaction();
        db.execSQL(query);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private ThemesObject getTheme(Cursor cursor) {

        int dungeonID = cursor.getInt(cursor.getColumnIndex("_id"));
        String themeID = cursor.getString(cursor.getColumnIndex("theme_id"));
        String randomID = cursor.getString(cursor.getColumnIndex("random_id"));
        long expiry = cursor.getLong(cursor.getColumnIndex("expiry"));
        // extras is read here, while offline and priority are not, so ThemesObjects built this way
        // carry no offline or priority values from the row.
        String extras = cursor.getString(cursor.getColumnIndex("extras"));
        String path = cursor.getString(cursor.getColumnIndex("path"));

        return new ThemesObject(dungeonID, themeID, randomID, expiry, extras, path);
    }

    /**
     * Walks every row of the cursor and then closes it, so callers must not use the cursor after
     * this returns.
     */
    private ArrayList<ThemesObject> getThemeList(Cursor rawCursor) {
        ArrayList<ThemesObject> themeList = new ArrayList<>(rawCursor.getCount());

        rawCursor.moveToFirst();

        for (int i = 0; i < rawCursor.getCount(); i++) {
            ThemesObject themesObject = getTheme(rawCursor);
            themeList.add(themesObject);
            rawCursor.moveToNext();
        }
        rawCursor.close();
        return themeList;
    }


    public ArrayList<ThemesObject> getExpiredThemes(long createdAt) {
        // Selects rows whose expiry is strictly below createdAt. Rows with a NULL expiry never
        // match an SQL comparison and are left out.
        String expiredThemesQuery = DungeonQueryHelper.getExpiredThemesQuery(createdAt);
        SQLiteDatabase db = getWritableDatabase();
        Cursor rawCursor = db.rawQuery(expiredThemesQuery, null);
        return getThemeList(rawCursor);
    }

    public ArrayList<ThemesObject> getAllThemes() {
        String allThemesQuery = DungeonQueryHelper.getAllThemesQuery();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor rawCursor = db.rawQuery(allThemesQuery, null);
        ArrayList<ThemesObject> themesObjects =  getThemeList(rawCursor);
        db.setTransactionSuccessful();
        db.endTransaction();
        return themesObjects;
    }

    /**
     * Returns theme
     * @param themeId ID of the theme
     * @return ThemeObject if updated one is available, else null
     */

    public ThemesObject getThemeUpdated(String themeId, String randomId) {
        // Selects rows with the same theme_id but a different random_id. Only the first row the
        // query returns is used, and null means no other version is stored.
        String themesUpdateQuery = DungeonQueryHelper.getThemesUpdateQuery(themeId, randomId);
        SQLiteDatabase db = getWritableDatabase();
        Cursor rawCursor = db.rawQuery(themesUpdateQuery, null);

        ArrayList<ThemesObject> diffThemeList =  getThemeList(rawCursor);

        if(!diffThemeList.isEmpty()) {
            return diffThemeList.get(0);
        }
        else {
            return null;
        }
    }

    public void insertFloatAd(String themeId, String unitId, String json) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("theme_id", themeId);
        contentValues.put("unit_id", unitId);
        contentValues.put("json", json);
        // floatads is UNIQUE on (theme_id, unit_id), so a second insert for the same pair fails.
        // The result of the insert is not checked.
        getWritableDatabase().insert("floatads", null , contentValues);
        Logger.getLogger().d("[11.4.11] FloatAdDB inserting float unit:" + unitId);

    }

    public void insertPreviewFloatAd(String themeId, String unitId, String json) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("theme_id", themeId);
        contentValues.put("unit_id", unitId);
        contentValues.put("json", json);
        // Marks the row with ispreview=1 so that deletePreviewFloats can remove it. Normal inserts
        // leave the column at its default of 0.
        contentValues.put("ispreview" , 1);
        getWritableDatabase().insert("floatads", null , contentValues);
        Logger.getLogger().d("[11.4.11] FloatAdDB inserting float unit:" + unitId);

    }

    public BannerContent getBannerContent(String unitId) {
        BannerContent bannerContent = null;

        Logger.getLogger().d("[11.4.12]retrieving Banner content for float " +
                "unit:" + unitId);
        // The active theme acts as the floatads theme_id key, so the same unitId can return
        // different content depending on the running campaign.
        String themeId = CampaignManager.getInstance().getActiveTheme();

        String bannerQuery = DungeonQueryHelper.getBannerContentQuery(unitId, themeId);
        Cursor rawCursor = getWritableDatabase().rawQuery(bannerQuery, null);
        JSONObject json = null;

        if (rawCursor.getCount() != 0) {
            try {
                rawCursor.moveToFirst();
                json = new JSONObject(rawCursor.getString(rawCursor.getColumnIndex("json")));
            } catch (JSONException e) {
                Logger.getLogger().e("[11.4.12] exception Retrieving float unit:" + unitId , e);
            }
            // If a row exists but its JSON fails to parse, a BannerContent is still returned,
            // holding a null JSONObject. The method returns null only when no row matched.
            bannerContent = new BannerContent(unitId, json);
        }
        rawCursor.close();
        return bannerContent;

    }

    public JSONObject getFloatJson(String unitId) {

        Logger.getLogger().d("[11.4.12]retrieving float json for float unit:" + unitId);
        String themeId = CampaignManager.getInstance().getActiveTheme();

        String bannerQuery = DungeonQueryHelper.getBannerContentQuery(unitId, themeId);
        Cursor rawCursor = getWritableDatabase().rawQuery(bannerQuery, null);
        JSONObject json = null;
        // Returns null both when no row matches and when the stored text is not valid JSON.
        if (rawCursor.getCount() != 0) {
            try {
                rawCursor.moveToFirst();
                json = new JSONObject(rawCursor.getString(rawCursor.getColumnIndex("json")));
            } catch (JSONException e) {
                Logger.getLogger().e("[11.4.12] exception Retrieving float unit:" + unitId , e);
            }
        }
        rawCursor.close();
        return json;
    }

    public void deletePreviewFloats() {
        String deleteFloats = DungeonQueryHelper.getDeletePreviewFloats();
        getWritableDatabase().execSQL(deleteFloats);
    }

    public boolean isOfflineCampaignAvailable() {
        boolean isAvailable = false;
        String query = DungeonQueryHelper.isOfflineCampaignAvailable();
        SQLiteDatabase db = getWritableDatabase();
        Cursor rawCursor = db.rawQuery(query, null);
        // True when at least one theme row has offline=1. The cursor is closed on both branches.
        if(rawCursor.getCount() != 0 ) {
            rawCursor.close();
            isAvailable = true;
        }
        else {
            rawCursor.close();
            isAvailable = false;
        }
        return isAvailable;
    }

    public String getOfflineTheme() {
        String themeIDValue = null;
        String query = DungeonQueryHelper.getOfflineTheme();
        SQLiteDatabase db = getWritableDatabase();
        Cursor rawCursor = db.rawQuery(query, null);
        // Returns "theme_id-random_id" for the offline theme with the earliest expiry among those
        // at the highest priority, or null when none qualifies. The priority maximum is taken over
        // all themes, so if a non-offline theme holds the top priority, no row matches and the
        // result is null.
        if(rawCursor.getCount() != 0 ) {
            Logger.getLogger().d("[11.4.12]retrieving offline theme");
            rawCursor.moveToFirst();
            themeIDValue = rawCursor.getString(rawCursor.getColumnIndex("theme_id"));
            themeIDValue += "-"+rawCursor.getString(rawCursor.getColumnIndex("random_id"));
        }
        rawCursor.close();
        return themeIDValue;
    }

    void dequeueEvents(ArrayList<EventObject> syncEvents) {
        // A null or empty list does nothing. Otherwise each event is dequeued with its own UPDATE,
        // outside any transaction.
        if(syncEvents == null || syncEvents.size() == 0)
            return;

        for (int i = 0; i < syncEvents.size(); i++) {
            dequeue(syncEvents.get(i).getId());
        }
    }
}
