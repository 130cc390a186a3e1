package com.torletro.youcammakeup.database;

import android.database.Cursor;

public final class CursorUtils {
    private CursorUtils() {
    }

    /** Moves to the first row; throws when the cursor is null or empty. */
    public static Cursor requireFirst(Cursor cursor) {
        if (!moveToFirst(cursor)) {
            throw new IllegalStateException("The query returned no row.");
        }
        return cursor;
    }

    public static boolean moveToFirst(Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }
}
