/*
 * Static helpers that read and write palette rows in the PaletteInfo SQLite table, turning rows
 * into Palette objects or lists of GUIDs. Ext4 = 'true' acts as a soft-delete flag: markAsDeleted
 * sets it, many of the list queries filter it out, and deleteAllMarked later removes those rows
 * through delete. delete also removes the palette's style links, pattern links and, when the row
 * existed, its ColorInfo color set. Nearly every method catches any Throwable, logs it, and
 * returns a fallback (null, 0, false, an empty list or "Perfect"); insert instead rethrows. Each
 * cursor is closed in a finally block.
 */
package com.torletro.youcammakeup.database.ymk.palette;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torletro.youcammakeup.MediaDbManager;
import com.torletro.youcammakeup.TableNames;
import com.torletro.youcammakeup.database.CursorUtils;
import com.torletro.youcammakeup.database.ymk.color.ColorInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPalette;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteStore;
import com.torletro.youcammakeup.database.ymk.style.PaletteStyleDao;
import com.pf.common.io.IO;
import com.pf.common.utility.Exceptions;
import com.pf.common.utility.Lists2;
import com.pf.common.utility.Log;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.Palette;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PaletteInfoDao {
    /**
     * Reads the row the cursor is positioned on; the caller must have moved it to a row first. The
     * cursor must carry every listed column, since getColumnIndex returns -1 for a missing one and
     * the getter then throws. isNew is stored as a number, so any value above zero maps to true.
     * The arguments must stay in the order the Palette constructor expects.
     */
    private static Palette toPalette(Cursor data) {
        return new Palette(
                data.getString(data.getColumnIndex("GUID")),
                data.getString(data.getColumnIndex("ColorSetGUID")),
                data.getInt(data.getColumnIndex("ColorCount")),
                data.getString(data.getColumnIndex("Name")),
                data.getString(data.getColumnIndex("Thumbnail")),
                data.getString(data.getColumnIndex("Source")),
                data.getFloat(data.getColumnIndex("Version")),
                data.getInt(data.getColumnIndex("PaletteOrder")),
                data.getInt(data.getColumnIndex("isNew")) > 0,
                data.getString(data.getColumnIndex("SkuGUID")),
                data.getString(data.getColumnIndex("Ext1")),
                data.getString(data.getColumnIndex("Ext2")),
                data.getString(data.getColumnIndex("Ext3"))
                );
    }

    /**
     * Only rows not marked deleted count. Any failure, including one from requireFirst, is logged
     * and yields 0.
     */
    public static int getMaxColorCount(SQLiteDatabase db,
                                       String ext1,
                                       String source) {
        int result = 0;
        Cursor data = null;
        try {
            data = CursorUtils.requireFirst(db.rawQuery(
                    "SELECT MAX(ColorCount)" +
                    " FROM PaletteInfo" +
                    " WHERE Ext1 = ?" +
                    " AND Source = ?" +
                    " AND Ext4 != 'true'",
                    new String[]{ext1, source}));
            // If no rows match, MAX yields NULL in the single result row.
            result = data.getInt(0);
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", e.getMessage(), e);
        } finally {
            IO.closeQuietly(data);
        }
        return result;
    }

    /**
     * Marked-deleted rows are not filtered, so a soft-deleted palette is still returned. delete
     * relies on this to find the color set to remove.
     */
    public static Palette getById(SQLiteDatabase db, String guid) {
        Cursor data = null;
        try {
            data = db.query("PaletteInfo",
                    Contract.PaletteInfo.columns(),
                    "GUID=?",
                    new String[]{guid},
                    null, null, null, MediaDbManager.IMAGE_ID_FILTER);

            if (CursorUtils.moveToFirst(data)) {
                return toPalette(data);
            } else {
                // A missing GUID is only logged as a warning; the method then falls through to
                // return null.
                Log.warn("PaletteInfoDao", "getById: Failed to query, GUID: " + guid);
            }
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", "getById, id: " + guid, e);
        } finally {
            IO.closeQuietly(data);
        }
        return null;
    }

    /**
     * Takes the first matching row and ignores others that share the color set. Like getById, it
     * does not exclude rows marked deleted.
     */
    public static Palette getByColorSetId(SQLiteDatabase db, String colorSetGuid) {
        Cursor data = null;
        try {
            data = db.query("PaletteInfo",
                    Contract.PaletteInfo.columns(),
                    "ColorSetGUID=?",
                    new String[]{colorSetGuid},
                    null, null, null, MediaDbManager.IMAGE_ID_FILTER);

            if (CursorUtils.moveToFirst(data)) {
                return toPalette(data);
            }
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", "getByColorSetId, colorSetGuid: " + colorSetGuid, e);
        } finally {
            IO.closeQuietly(data);
        }
        return null;
    }

    /**
     * Finds a palette that is linked to the given pattern and whose color set contains the given
     * color code. The WHERE clause tests columns from both joined tables, so rows without a
     * pattern link or a matching color drop out even though the joins are LEFT joins.
     */
    public static String getIdByPatternIdAndColorCode(SQLiteDatabase db,
                                                      String patternGuid,
                                                      String color) {
        Cursor data = null;
        try {
            String[] projection = {"GUID"};
            String[] args = {patternGuid, color};
            String limit = MediaDbManager.IMAGE_ID_FILTER;
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // A palette with several matching colors or pattern links would otherwise repeat in
            // the result.
            queryBuilder.setDistinct(true);
            queryBuilder.setTables(
                    "PaletteInfo LEFT JOIN PatternPaletteInfo ON PaletteInfo.GUID = PatternPaletteInfo.PaletteGUID LEFT JOIN ColorInfo ON ColorInfo.Set_GUID = PaletteInfo.ColorSetGUID"
            );
            data = queryBuilder.query(db, projection,
                    "PatternGUID=? AND Color=?",
                    args,
                    null, null, null, limit);

            if (CursorUtils.moveToFirst(data)) {
                return data.getString(data.getColumnIndex("GUID"));
            }
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", "getIdByPatternIdAndColorCode", e);
        } finally {
            IO.closeQuietly(data);
        }
        return null;
    }

    /**
     * Returns every non-deleted palette GUID with the given source, in no set order. On error the
     * list holds whatever was read before the failure.
     */
    public static Collection<String> getGuidsBySource(SQLiteDatabase db, String source) {
        Collection<String> guids = new ArrayList<>();
        Cursor data = null;
        try {
            data = db.query(true, "PaletteInfo",
                    new String[]{"GUID"},
                    "Source=? AND Ext4!='true'",
                    new String[] {source},
                    null, null, null, null);
            if (CursorUtils.moveToFirst(data)) {
                do {
                    guids.add(data.getString(data.getColumnIndex("GUID")));
                } while (data.moveToNext());
            }
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", e.getMessage(), e);
        } finally {
            IO.closeQuietly(data);
        }
        return guids;
    }

    /**
     * Calls queryGuids with a limit of 1, so the result is the matching GUID with the lowest _id,
     * or null when none match.
     */
    public static String getFirstGuid(SQLiteDatabase db,
                                      String ext1,
                                      String source,
                                      int colorCount) {
        Collection<String> queriedGuids = queryGuids(db, ext1, source, colorCount, 1);
        Iterator<String> iterator = queriedGuids.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    public static List<String> getGuids(SQLiteDatabase db,
                                        String ext1,
                                        String source,
                                        int colorCount) {
        // A limit of 0 makes queryGuids run with no LIMIT clause.
        return queryGuids(db, ext1, source, colorCount, 0);
    }

    /**
     * Ordered by _id, so the result follows row insertion order. Only a limit above zero is sent
     * to SQLite; for example 3 becomes "3", while 0 or -1 become null, which means no limit.
     */
    public static List<String> queryGuids(SQLiteDatabase db,
                                          String ext1,
                                          String source,
                                          int colorCount,
                                          int limit) {
        Cursor data = null;
        List<String> list = new ArrayList<>();
        try {
            data = db.query("PaletteInfo",
                    new String[]{"GUID"},
                    "Ext1=? AND " +
                    "Source=? AND " +
                    "ColorCount=? AND " +
                    "Ext4!='true'",
                    new String[]{ext1, source, String.valueOf(colorCount)},
                    null, null, "_id", limit > 0 ? String.valueOf(limit) : null);
            if (CursorUtils.moveToFirst(data)) {
                do {
                    list.add(data.getString(data.getColumnIndex("GUID")));
                } while (data.moveToNext());
            }
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", e.getMessage(), e);
        } finally {
            IO.closeQuietly(data);
        }
        return list;
    }

    /**
     * Returns palettes of the SKU that no EffectInfo row mentions. The reference test is a text
     * match: a palette counts as used if its GUID appears anywhere inside EffectInfo.ExtraData.
     * Marked-deleted rows are not excluded here.
     */
    public static List<String> getOrphanGuidsBySku(SQLiteDatabase db,
                                                   String skuGuid) {
        Cursor data = null;
        String query = "SELECT GUID" +
                " FROM PaletteInfo" +
                " WHERE SkuGUID = ?" +
                " AND NOT EXISTS" +
                "(" +
                "SELECT EffectInfo.GUID" +
                " FROM EffectInfo" +
                " WHERE EffectInfo.ExtraData LIKE '%' || PaletteInfo.GUID || '%'" +
                ")";
        List<String> list = new ArrayList<>();
        try {
            data = db.rawQuery(query, new String[]{skuGuid});
            if (CursorUtils.moveToFirst(data)) {
                do {
                    list.add(data.getString(data.getColumnIndex("GUID")));
                } while (data.moveToNext());
            }
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", t.getMessage(), t);
        } finally {
            IO.closeQuietly(data);
        }
        return list;
    }

    /**
     * Builds the WHERE clause by hand so that each sub-SKU adds an Ext3 alternative. With subs [a,
     * b] the clause becomes "SkuGUID=? AND Ext4!='true' AND (Ext3 = ? OR Ext3 = ?)" and the
     * arguments are [skuGuid, a, b].
     */
    public static Collection<String> getGuidsBySkuAndSubs(SQLiteDatabase db,
                                                          String skuGuid,
                                                          List<String> subSkuGuids) {
        Cursor data = null;
        Collection<String> guids = new ArrayList<>();
        try {
            String[] projection = { "GUID" };
            List<String> argList = new ArrayList<>();

            String query = "SkuGUID=? AND Ext4!='true'";
            argList.add(skuGuid);
            // The parentheses are added only when there is at least one sub-SKU. An empty list
            // leaves only the SKU filter, and a null list throws inside the try, so an empty
            // collection is returned.
            query = subSkuGuids.isEmpty() ? query : query + " AND (";
            for (int i = 0; i < subSkuGuids.size(); i++) {
                query += "Ext3 = ?";
                if (i < subSkuGuids.size() - 1) {
                    // No OR is added after the last alternative, which keeps the clause valid.
                    query += " OR ";
                }
                argList.add(subSkuGuids.get(i));
            }
            query = subSkuGuids.isEmpty() ? query : query + ")";

            data = db.query(true, "PaletteInfo",
                    projection,
                    query,
                    argList.toArray(new String[argList.size()]),
                    null, null, null, null);
            if (CursorUtils.moveToFirst(data)) {
                do {
                    guids.add(data.getString(data.getColumnIndex("GUID")));
                } while (data.moveToNext());
            }
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", e.getMessage(), e);
        } finally {
            IO.closeQuietly(data);
        }
        return guids;
    }

    /**
     * Picks default or downloaded palettes of the given category and color count whose color set
     * is not used by any EffectInfo row, with empty GUIDs left out. Grouping by ColorInfo.Color
     * yields one entry per distinct color. DISTINCT drops a palette that is chosen for more than
     * one color.
     */
    public static List<String> getDefaultGuidsByColorCount(SQLiteDatabase db,
                                                           String ext1,
                                                           int colorCount) {
        Cursor data = null;
        List<String> list = new ArrayList<>();
        try {
            data = db.rawQuery("SELECT DISTINCT PaletteInfo.GUID" +
                    " FROM PaletteInfo INNER JOIN ColorInfo ON PaletteInfo.ColorSetGUID = ColorInfo.Set_GUID" +
                    " WHERE PaletteInfo.Ext1=?" +
                    " AND PaletteInfo.ColorCount=?" +
                    " AND PaletteInfo.Ext4!='true'" +
                    " AND (PaletteInfo.Source='DEFAULT' OR PaletteInfo.Source='DOWNLOAD')" +
                    " AND NOT EXISTS" +
                        "(" +
                        "SELECT PaletteInfo.ColorSetGUID" +
                        " FROM EffectInfo" +
                        " WHERE EffectInfo.ColorSetGUID = PaletteInfo.ColorSetGUID" +
                        ")" +
                    " AND PaletteInfo.GUID != ''" +
                    " GROUP BY ColorInfo.Color" +
                    " ORDER BY MIN(CASE PaletteInfo.Source" +
                        " WHEN 'DEFAULT' THEN 1 WHEN 'DOWNLOAD' THEN 2 ELSE 3 END), PaletteInfo._id ASC"
                    , new String[]{ext1, String.valueOf(colorCount)});

            if (CursorUtils.moveToFirst(data)) {
                do {
                    list.add(data.getString(data.getColumnIndex("GUID")));
                } while (data.moveToNext());
            }
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", t.getMessage(), t);
        } finally {
            IO.closeQuietly(data);
        }
        return list;
    }

    /**
     * Same filter and _id order as queryGuids, but it returns color set GUIDs. DISTINCT merges
     * palettes that share one set.
     */
    public static List<String> getColorSetGuids(SQLiteDatabase db,
                                                String ext1,
                                                String source,
                                                int colorCount) {
        Cursor data = null;
        List<String> list = new ArrayList<>();
        try {
            data = db.query(true,
                    "PaletteInfo",
                    new String[]{"ColorSetGUID"},
                    "Ext1=? AND " +
                    "Source=? AND " +
                    "ColorCount=? AND " +
                    "Ext4!='true'",
                    new String[]{ext1, source, String.valueOf(colorCount)},
                    null, null, "_id", null);
            if (CursorUtils.moveToFirst(data)) {
                do {
                    list.add(data.getString(data.getColumnIndex("ColorSetGUID")));
                } while (data.moveToNext());
            }
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", e.getMessage(), e);
        } finally {
            IO.closeQuietly(data);
        }
        return list;
    }

    /**
     * "Perfect" is returned when no row has this GUID or the query fails. A row whose SkuGUID
     * column is NULL returns null instead.
     */
    public static String getSkuGuid(SQLiteDatabase db, String guid) {
        Cursor data = null;
        String skuGuid = "Perfect";
        try {
            data = db.query("PaletteInfo",
                    new String[]{"SkuGUID"},
                    "GUID=?",
                    new String[]{guid}, null, null, null, null);

            if (CursorUtils.moveToFirst(data)) {
                skuGuid = data.getString(data.getColumnIndex("SkuGUID"));
            }
        } catch (Throwable e) {
            Log.error("PaletteInfoDao", e.getMessage(), e);
        } finally {
            IO.closeQuietly(data);
        }
        return skuGuid;
    }

    // Palettes whose Ext4 is 'true' have been marked as deleted.
    public static void deleteAllMarked(SQLiteDatabase db) {
        // getMarkedGuids collects the whole list and closes its cursor before any delete runs.
        // Each delete also removes the palette's linked style, pattern and color rows.
        for (String guid : getMarkedGuids(db)) {
            delete(db, guid);
        }
    }

    /**
     * Returns only rows flagged deleted, the opposite of the filter used by the list queries.
     */
    private static List<String> getMarkedGuids(SQLiteDatabase db) {
        Cursor data = null;
        List<String> list = new ArrayList<>();
        try {
            data = db.query(true, "PaletteInfo",
                    new String[]{"GUID"}, "Ext4='true'",
                    null, null, null, null, null);
            if (CursorUtils.moveToFirst(data)) {
                do {
                    list.add(data.getString(data.getColumnIndex("GUID")));
                } while (data.moveToNext());
            }
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", t.getMessage(), t);
        } finally {
            IO.closeQuietly(data);
        }
        return list;
    }

    /**
     * Soft delete: the row stays in place and only the flag changes. It returns false when no row
     * has this GUID or the update throws.
     */
    public static boolean markAsDeleted(SQLiteDatabase db, String guid) {
        boolean result = true;
        try {
            ContentValues cv = new ContentValues();
            // Boolean.TRUE.toString() writes the same 'true' text that the queries compare Ext4
            // against.
            cv.put("Ext4", Boolean.TRUE.toString());
            String[] args = new String[]{guid};
            int rowsAffected = db.update(TableNames.resolve(db, "PaletteInfo"), cv, "GUID = ?", args);
            if (rowsAffected <= 0) {
                result = false;
            }
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", t.getMessage(), t);
            result = false;
        }
        return result;
    }

    public static boolean existsNotDeleted(SQLiteDatabase db, String guid) {
        return existsInternal(db, guid, false);
    }

    /**
     * Also returns true for a palette that is marked deleted. insert relies on this so that such a
     * row is replaced rather than duplicated.
     */
    public static boolean exists(SQLiteDatabase db, String guid) {
        return existsInternal(db, guid, true);
    }

    private static boolean existsInternal(SQLiteDatabase db, String guid,
                                          boolean isNeededDeletedGuid) {
        Cursor data = null;
        boolean exists = false;
        try {
            data = db.query("PaletteInfo",
                    new String[] {"GUID"},
                    isNeededDeletedGuid
                        ? "GUID=?" : "GUID=? AND " +
                            "Ext4!='true'",
                    new String[]{guid}, null, null, null, null);
            // The palette exists when the cursor has at least one row. A null cursor or an error
            // counts as not existing.
            exists = data != null && data.moveToFirst();
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", t.getMessage(), t);
        } finally {
            IO.closeQuietly(data);
        }
        return exists;
    }

    /**
     * Replaces any existing row with the same GUID, including a soft-deleted one. The old pattern
     * links are kept and written back next to the new ones. Returns the given palette on success
     * or null when SQLite rejects the row. Exceptions are rethrown rather than swallowed.
     */
    public static Palette insert(SQLiteDatabase db,
                          Palette palette,
                          List<PatternPalette> patternPalettes) {
        List<PatternPalette> deletedPatternPalettes = new ArrayList<>();
        if (exists(db, palette.getGuid())) {
            // The links must be read before delete runs, because delete removes them from
            // PatternPaletteStore.
            deletedPatternPalettes.addAll(PatternPaletteStore.getByPaletteGuid(db, palette.getGuid()));
            delete(db, palette.getGuid());
        }

        ContentValues cv = palette.toContentValues();
        try {
            Log.verbose("PaletteInfoDao", "db.insert to PaletteInfo: " + cv);
            long id = db.insert(TableNames.resolve(db, "PaletteInfo"), null, cv);
            // db.insert returns -1 on failure. In that case neither the new links nor the saved
            // old links are written.
            if (id < 0) {
                Log.debug("PaletteInfoDao", "db.insert failed. id: " + id);
                palette = null;
            } else {
                // The caller's links are written first, then the ones saved from the replaced row.
                for (PatternPalette patternPalette : Lists2.concat(patternPalettes, deletedPatternPalettes)) {
                    PatternPaletteStore.insert(db, patternPalette);
                }
            }
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", "db.insert exception: " + t.getMessage());
            throw Exceptions.propagate(t);
        }
        return palette;
    }

    /**
     * Returns true only when exactly one PaletteInfo row was removed and it was found beforehand.
     */
    public static boolean delete(SQLiteDatabase db, String guid) {
        boolean result = true;
        String[] args = new String[]{guid};
        try {
            // The row is read before it is deleted, because its color set GUID is needed
            // afterwards to remove the ColorInfo rows.
            Palette palette = getById(db, guid);
            int rowsAffected = db.delete(TableNames.resolve(db, "PaletteInfo"),
                    "GUID = ?", args);
            // Style and pattern links are removed even when no PaletteInfo row matched.
            PaletteStyleDao.deleteByPaletteGuid(db, guid);
            PatternPaletteStore.deleteByPaletteGuid(db, guid);
            if (rowsAffected == 1 && palette != null) {
                // Color rows are removed only when the palette row really existed and was deleted.
                ColorInfoDao.deleteBySetGuid(db, palette.getColorSetGuid());
            } else {
                Log.debug("PaletteInfoDao", "delete id: " + guid + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
                result = false;
            }
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", t.getMessage(), t);
            result = false;
        }
        return result;
    }

    /**
     * isNew is written as the given string. toPalette later reads it with getInt and treats values
     * above zero as true, so "1" reads as true and "0" as false. Returns true only when exactly
     * one row was updated.
     */
    public static boolean updateIsNew(SQLiteDatabase db, String guid,
                                      String isNew) {
        boolean result = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("isNew", isNew);
            String[] args = new String[]{guid};
            int rowsAffected = db.update(TableNames.resolve(db, "PaletteInfo"),
                    cv, "GUID = ?", args);
            if (rowsAffected != 1) {
                Log.debug("PaletteInfoDao", "update id: " + guid +
                        "+ rowsAffected != 1, rowsAffected: " + rowsAffected);
            } else {
                result = true;
            }
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", t.getMessage(), t);
        }
        return result;
    }

    /**
     * Fixed to category "lipstick" with a color count of 2. It returns default or downloaded,
     * non-deleted palettes linked to the style in PaletteStyleInfo.
     */
    public static List<String> getLipstickGuidsByStyle(SQLiteDatabase db,
                                                       String styleGuid) {
        Cursor data = null;
        List<String> list = new ArrayList<>();
        try {
            data = db.rawQuery("SELECT DISTINCT PaletteInfo.GUID" +
                    " FROM PaletteInfo INNER JOIN PaletteStyleInfo ON PaletteInfo.GUID = PaletteStyleInfo.palette_guid" +
                    " WHERE PaletteInfo.Ext1=?" +
                    " AND PaletteInfo.ColorCount=?" +
                    " AND PaletteInfo.Ext4!='true'" +
                    " AND (PaletteInfo.Source='DEFAULT' OR PaletteInfo.Source='DOWNLOAD')" +
                    " AND PaletteStyleInfo.style_guid=?" +
                    " AND PaletteInfo.GUID != ''" +
                    " GROUP BY PaletteInfo.GUID" +
                    " ORDER BY MIN(CASE PaletteInfo.Source" +
                        " WHEN 'DEFAULT' THEN 1 WHEN 'DOWNLOAD' THEN 2 ELSE 3 END), PaletteInfo._id ASC"
                    , new String[]{"lipstick", String.valueOf(2), styleGuid});

            if (CursorUtils.moveToFirst(data)) {
                do {
                    list.add(data.getString(data.getColumnIndex("GUID")));
                } while (data.moveToNext());
            }
        } catch (Throwable t) {
            Log.error("PaletteInfoDao", t.getMessage(), t);
        } finally {
            IO.closeQuietly(data);
        }
        return list;
    }
}
