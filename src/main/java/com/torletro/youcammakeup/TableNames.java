package com.torletro.youcammakeup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;

/**
 * Resolves a table's name as the database stores it, matched without regard to case.
 */
public final class TableNames {
    private TableNames() {
    }

    /** Throws when the database has no such table. */
    public static String resolve(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
                    new String[]{table});
            if (!cursor.moveToFirst()) {
                throw new IllegalArgumentException("No table " + table);
            }
            return cursor.getString(0);
        } finally {
            IO.closeQuietly(cursor);
        }
    }
}
