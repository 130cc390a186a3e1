package com.torletro.youcammakeup.template;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.AppContext;
import com.pf.common.io.IO;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.TemplateColor;
import com.pf.ymk.template.TemplateColorItem;
import com.pf.ymk.template.TemplateEffect;
import com.pf.ymk.template.TemplateMakeup;
import com.torletro.youcammakeup.Database;
import com.torletro.youcammakeup.clflurry.YMKDbTransaction;
import com.torletro.youcammakeup.database.ymk.localization.LocalizedName;
import com.torletro.youcammakeup.database.ymk.look.LookCategory;
import com.torletro.youcammakeup.database.ymk.look.detail.LookDetail;
import com.torletro.youcammakeup.database.ymk.mask.MaskItem;
import com.torletro.youcammakeup.database.ymk.palette.ColorSetStyle;
import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPalette;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteStore;
import com.torletro.youcammakeup.database.ymk.style.StyleItem;

import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Imports makeup templates: TemplateParser reads a template XML into TemplateData, whose palettes,
 * their pattern links, colours, styles, effects, patterns with their masks, and looks are then
 * written to the database in one transaction. A pattern or look imported again replaces its rows.
 */
public final class TemplateUtils {
    public static final String TEMPLATE_VERSION = "5.0";
    static final SourceInfo DEFAULT_TEMPLATE = new SourceInfo("assets://template/", "default_template.xml", SourceType.DEFAULT);
    /** The database a running import reads and writes. */
    private static SQLiteDatabase importDb;

    private TemplateUtils() {
    }

    public static final class SourceInfo {
        final String basePath;
        final String fileName;
        final SourceType sourceType;

        /** basePath is a folder, ending in a separator, and may start with "assets://". */
        public SourceInfo(String basePath, String fileName, SourceType sourceType) {
            this.basePath = basePath;
            this.fileName = fileName;
            this.sourceType = sourceType;
        }
    }

    public static final class Result {
        final TemplateData data = new TemplateData();
        /** Set when the template could not be read or written. */
        public Throwable error;
    }

    static final class TemplateData {
        final List<TemplateColor> colors = new ArrayList<>();
        final Map<String, List<PatternPalette>> makeupPalettes = new HashMap<>();
        final List<TemplateColorItem> colorItems = new ArrayList<>();
        final List<MaskItem> masks = new ArrayList<>();
        final List<TemplateMakeup> makeups = new ArrayList<>();
        final List<TemplateColor> paletteColors = new ArrayList<>();
        final List<ColorSetStyle> styleGuids = new ArrayList<>();
        final Map<String, List<PatternPalette>> patternPalettes = new HashMap<>();
        final List<Palette> palettes = new ArrayList<>();
        final List<StyleItem> styles = new ArrayList<>();
        final List<TemplateEffect> effects = new ArrayList<>();
        final List<LocalizedName> localizedNames = new ArrayList<>();
        final List<LookCategory> lookCategories = new ArrayList<>();
        final List<LookDetail> looks = new ArrayList<>();
    }

    /** Imports the template shipped in the app; a new database calls this. */
    public static void addDefaultTemplate(SQLiteDatabase db) {
        importTemplate(db, DEFAULT_TEMPLATE, YMKDbTransaction.Source.ADD_DEFAULT_TEMPLATE);
    }

    /** Reads the template and writes it to db; the event reports how long each step took. */
    public static synchronized Result importTemplate(SQLiteDatabase db, SourceInfo source, YMKDbTransaction.Source event) {
        final long start = System.currentTimeMillis();
        final Result result = new Result();
        importDb = db;
        try {
            new TemplateParser(source, result).parse();
        } finally {
            importDb = null;
        }
        if (result.error != null) {
            return result;
        }
        final long transactionStart = System.currentTimeMillis();
        db.beginTransaction();
        try {
            write(db, result.data);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            result.error = t;
        } finally {
            db.endTransaction();
        }
        final long end = System.currentTimeMillis();
        new YMKDbTransaction(event, String.valueOf(start), String.valueOf(end - start),
                String.valueOf(transactionStart), String.valueOf(end - transactionStart)).send();
        return result;
    }

    private static void write(SQLiteDatabase db, TemplateData data) {
        for (Palette palette : data.palettes) {
            List<PatternPalette> links = data.patternPalettes.get(palette.getGuid());
            PaletteInfoDao.insert(db, palette, links != null ? links : Collections.<PatternPalette>emptyList());
        }
        for (List<PatternPalette> links : data.makeupPalettes.values()) {
            for (PatternPalette link : links) {
                PatternPaletteStore.insert(db, link);
            }
        }
        List<TemplateColor> colors = new ArrayList<>(data.colors);
        colors.addAll(data.paletteColors);
        for (TemplateColor color : colors) {
            db.insertOrThrow("ColorInfo", null, color.toContentValues());
        }
        for (ColorSetStyle style : data.styleGuids) {
            db.insertOrThrow("PaletteStyleInfo", null, style.toContentValues());
        }
        for (TemplateEffect effect : data.effects) {
            db.insertOrThrow("EffectInfo", null, effect.toContentValues());
        }
        for (TemplateMakeup makeup : data.makeups) {
            ContentValues pattern = makeup.toContentValues();
            db.delete("MaskInfo", "PatternGUID = ?", new String[]{pattern.getAsString("GUID")});
            replace(db, "PatternInfo", pattern);
        }
        for (TemplateColorItem mask : data.colorItems) {
            db.insertOrThrow("MaskInfo", null, mask.toContentValues());
        }
        for (MaskItem mask : data.masks) {
            db.insertOrThrow("MaskInfo", null, mask.toContentValues());
        }
        for (LookDetail look : data.looks) {
            replace(db, "LookInfo", look.toContentValues());
        }
    }

    private static void replace(SQLiteDatabase db, String table, ContentValues row) {
        db.delete(table, "GUID = ?", new String[]{row.getAsString("GUID")});
        db.insertOrThrow(table, null, row);
    }

    private static SQLiteDatabase db() {
        return importDb != null ? importDb : Database.get();
    }

    /** Whether the pattern is in the database already. */
    static boolean isValidPattern(String guid) {
        return DatabaseUtils.queryNumEntries(db(), "PatternInfo", "GUID = ?", new String[]{guid}) > 0;
    }

    /** Whether the palette is in the database already and not marked deleted. */
    static boolean isValidPalette(String guid) {
        return PaletteInfoDao.existsNotDeleted(db(), guid);
    }

    /** A path may name an asset as "assets://..." or a file. */
    static boolean fileExists(String path) {
        if (path.startsWith("assets://")) {
            InputStream asset = null;
            try {
                asset = AppContext.getContext().getAssets().open(path.substring(9));
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                IO.closeQuietly(asset);
            }
        }
        return new File(path).exists();
    }

    static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** "#ff3366" gives "FF3366". */
    static String toColorHex(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        return hex.toUpperCase(Locale.US);
    }

    /** True when the index-th entry reads "true" or "1". */
    static boolean isShimmerAt(NodeList isShimmers, int index) {
        if (isShimmers == null || index >= isShimmers.getLength()) {
            return false;
        }
        String text = isShimmers.item(index).getTextContent().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
