package com.torletro.youcammakeup;

import android.database.sqlite.SQLiteDatabase;

/**
 * The editor's database, as MediaDbManager opens it.
 */
public final class Database {
    private Database() {
    }

    public static SQLiteDatabase get() {
        return MediaDbManager.getWritableDb();
    }
}
