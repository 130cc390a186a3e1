package com.torletro.youcammakeup.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torletro.youcammakeup.template.TemplateUtils;

/**
 * The editor's database: the template tables, which start with the template shipped in the app.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String[] TABLES = {
            "CREATE TABLE PaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, GUID TEXT, ColorSetGUID TEXT,"
                    + " ColorCount INTEGER, Name TEXT, Thumbnail TEXT, Source TEXT, Version REAL, PaletteOrder INTEGER,"
                    + " isNew INTEGER, SkuGUID TEXT, Ext1 TEXT, Ext2 TEXT, Ext3 TEXT, Ext4 TEXT NOT NULL DEFAULT 'false')",
            "CREATE TABLE PatternPaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, PatternGUID TEXT, PaletteGUID TEXT,"
                    + " Source TEXT, ColorCount INTEGER, ColorIntensities TEXT, Radius TEXT, HiddenIntensity TEXT)",
            "CREATE TABLE ColorInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, Set_GUID TEXT, Type TEXT, Color TEXT,"
                    + " Intensity TEXT, Source TEXT, Ext_1 TEXT, Color_GUID TEXT, Ext_2 TEXT)",
            "CREATE TABLE PaletteStyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, palette_guid TEXT, style_guid TEXT,"
                    + " inner_ratio INTEGER, feather_strength INTEGER, intensity INTEGER)",
            "CREATE TABLE EffectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, GUID TEXT, PresetGUID TEXT, PatternGUID TEXT,"
                    + " EffectType TEXT, ColorCount TEXT, ColorSetGUID TEXT, Intensity TEXT, ListOrder TEXT,"
                    + " ExtraData TEXT, Ext_1 TEXT, Ext_2 TEXT)",
            "CREATE TABLE PatternInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, GUID TEXT, Type TEXT, Name TEXT, Thumbnail TEXT,"
                    + " Source TEXT, SupportMode TEXT, Version REAL, Downloaded INTEGER, SkuGUID TEXT, Intent TEXT,"
                    + " DefaultColor TEXT, DefaultColorGUID TEXT, TextureSupportedMode TEXT, HiddenInRoom TEXT)",
            "CREATE TABLE MaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, PatternGUID TEXT, MaskIndex TEXT, Src TEXT,"
                    + " Properties TEXT, Thumbnail TEXT, PaletteGUID TEXT, ObbPath TEXT, OccluderPath TEXT,"
                    + " HairWarpingStrength INTEGER)",
            "CREATE TABLE LookInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, GUID TEXT, Version REAL, Name TEXT,"
                    + " Description TEXT, Thumbnail TEXT, PreviewImage TEXT, Source TEXT, SupportedMode TEXT,"
                    + " Downloaded INTEGER, Extra TEXT)",
    };

    public DatabaseHelper(Context context) {
        super(context, "ymk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL(table);
        }
        TemplateUtils.addDefaultTemplate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
