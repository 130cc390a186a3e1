package com.torletro.beautycircle.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pf.common.AppContext;
import com.renvivel.model.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The local cache of the beauty circle: one record of JSON per key.
 */
public class CacheDatabase extends SQLiteOpenHelper {
    private static CacheDatabase instance;
    private final Context context;

    private CacheDatabase(Context context) {
        super(context, "bc_cache.db", null, 1);
        this.context = context;
    }

    /**
     * The database of the app's current context.
     */
    public static synchronized CacheDatabase getInstance() {
        if (instance == null || instance.context != AppContext.getContext()) {
            instance = new CacheDatabase(AppContext.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (id TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The record under the key, or null.
     */
    public Cache getCache(String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM cache WHERE id = ?", new String[]{id})) {
            return cursor.moveToFirst() ? new Cache(id, cursor.getString(0)) : null;
        }
    }

    /**
     * The records under the keys, in their order; keys with no record are left out.
     */
    public List<Cache> getCaches(List<String> ids) {
        List<Cache> caches = new ArrayList<>();
        for (String id : ids) {
            Cache cache = getCache(id);
            if (cache != null) {
                caches.add(cache);
            }
        }
        return caches;
    }

    /**
     * Stores the record, replacing the one under its key.
     */
    public void putCache(Cache cache) {
        ContentValues values = new ContentValues();
        values.put("id", cache.id);
        values.put("data", cache.data);
        getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void putCaches(Cache[] caches) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Cache cache : caches) {
                putCache(cache);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void remove(String id) {
        getWritableDatabase().delete("cache", "id = ?", new String[]{id});
    }
}
