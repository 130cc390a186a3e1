package com.torletro.youcammakeup.database.ymk.style;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.TableNames;

public final class PaletteStyleDao {
    private PaletteStyleDao() {
    }

    /** Deletes a palette's style links; returns how many went. */
    public static int deleteByPaletteGuid(SQLiteDatabase db, String paletteGuid) {
        return db.delete(TableNames.resolve(db, "PaletteStyleInfo"), "palette_guid = ?", new String[]{paletteGuid});
    }
}
