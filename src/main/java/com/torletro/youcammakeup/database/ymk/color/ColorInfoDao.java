package com.torletro.youcammakeup.database.ymk.color;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.TableNames;

public final class ColorInfoDao {
    private ColorInfoDao() {
    }

    /** Deletes a colour set's colours; returns how many went. */
    public static int deleteBySetGuid(SQLiteDatabase db, String setGuid) {
        return db.delete(TableNames.resolve(db, "ColorInfo"), "Set_GUID = ?", new String[]{setGuid});
    }
}
