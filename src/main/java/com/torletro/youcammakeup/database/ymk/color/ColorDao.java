package com.torletro.youcammakeup.database.ymk.color;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;
import com.pf.ymk.template.TemplateColor;

import java.util.ArrayList;
import java.util.List;

public final class ColorDao {
    private ColorDao() {
    }

    /** A colour set's colours in the order they were stored. */
    public static List<TemplateColor> getColors(SQLiteDatabase db, String setGuid) {
        List<TemplateColor> colors = new ArrayList<>();
        Cursor data = null;
        try {
            data = db.query("ColorInfo", new String[]{"Set_GUID", "Type", "Color", "Intensity", "Source", "Ext_1", "Color_GUID", "Ext_2"},
                    "Set_GUID = ?", new String[]{setGuid}, null, null, "_id");
            while (data.moveToNext()) {
                colors.add(new TemplateColor(data.getString(0), data.getString(1), data.getString(2), data.getString(3),
                        data.getString(4), data.getString(5), data.getString(6), data.getString(7)));
            }
        } finally {
            IO.closeQuietly(data);
        }
        return colors;
    }
}
