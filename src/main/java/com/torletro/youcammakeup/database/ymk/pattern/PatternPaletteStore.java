package com.torletro.youcammakeup.database.ymk.pattern;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;
import com.torletro.youcammakeup.TableNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The links between patterns and palettes, in the PatternPaletteInfo table.
 */
public final class PatternPaletteStore {
    private PatternPaletteStore() {
    }

    public static Collection<PatternPalette> getByPaletteGuid(SQLiteDatabase db, String paletteGuid) {
        List<PatternPalette> links = new ArrayList<>();
        Cursor data = null;
        try {
            data = db.query("PatternPaletteInfo", new String[]{"PatternGUID", "PaletteGUID", "Source", "ColorCount",
                    "ColorIntensities", "Radius", "HiddenIntensity"}, "PaletteGUID = ?", new String[]{paletteGuid},
                    null, null, "_id");
            while (data.moveToNext()) {
                links.add(new PatternPalette(data.getString(0), data.getString(1), data.getString(2), data.getInt(3),
                        data.getString(4), data.getString(5), data.getString(6)));
            }
        } finally {
            IO.closeQuietly(data);
        }
        return links;
    }

    public static long insert(SQLiteDatabase db, PatternPalette link) {
        return db.insert(TableNames.resolve(db, "PatternPaletteInfo"), null, link.toContentValues());
    }

    public static int deleteByPaletteGuid(SQLiteDatabase db, String paletteGuid) {
        return db.delete(TableNames.resolve(db, "PatternPaletteInfo"), "PaletteGUID = ?", new String[]{paletteGuid});
    }
}
