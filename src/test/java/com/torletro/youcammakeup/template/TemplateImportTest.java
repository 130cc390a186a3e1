package com.torletro.youcammakeup.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.Palette;
import com.torletro.youcammakeup.MediaDbManager;
import com.torletro.youcammakeup.clflurry.YMKDbTransaction;
import com.torletro.youcammakeup.database.DatabaseHelper;
import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPalette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TemplateImportTest {
    private static final String ROSE = "palette-lipstick-rose";
    private static final String CORAL = "palette-lipstick-coral";

    @Test
    public void theMediaDatabaseOpensOnceWithTheShippedTemplate() {
        SQLiteDatabase db = MediaDbManager.getWritableDb();
        assertSame(db, MediaDbManager.getWritableDb());
        assertSame(MediaDbManager.getImageDao(), MediaDbManager.getImageDao());
        assertEquals("Original", MediaDbManager.getDevelopSettingName());
        // The manager's paths and database are kept from the first test that used them.
        assertTrue(MediaDbManager.EXTERNAL_CACHE_PATHS[0].endsWith(
                RuntimeEnvironment.getApplication().getExternalCacheDir().getName().toLowerCase()));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "PaletteInfo"));
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertTrue(ShadowLog.getLogsForTag("CLFlurry").get(0).msg.contains("source=add_default_template"));
    }

    @Test
    public void paletteQueriesAndDeletesOnTheImportedTemplate() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

        Palette rose = PaletteInfoDao.getById(db, ROSE);
        assertEquals(ROSE, PaletteInfoDao.getByColorSetId(db, rose.getColorSetGuid()).getGuid());
        assertEquals(ROSE, PaletteInfoDao.getIdByPatternIdAndColorCode(db, "pattern-lipstick-gloss", "D23C5A"));
        assertNull(PaletteInfoDao.getIdByPatternIdAndColorCode(db, "pattern-lipstick-gloss", "E8604C"));
        assertEquals(Arrays.asList(ROSE, CORAL), PaletteInfoDao.getGuids(db, "lipstick", "DEFAULT", 2));
        assertEquals(ROSE, PaletteInfoDao.getFirstGuid(db, "lipstick", "DEFAULT", 2));
        assertEquals(2, PaletteInfoDao.getMaxColorCount(db, "lipstick", "DEFAULT"));
        assertEquals(1, PaletteInfoDao.getMaxColorCount(db, "blush", "DEFAULT"));
        // The look's effect uses the rose palette, so only coral is an orphan of the SKU.
        assertEquals(Collections.singletonList(CORAL), PaletteInfoDao.getOrphanGuidsBySku(db, "sku-lipstick"));
        assertEquals(Collections.singletonList(CORAL), PaletteInfoDao.getGuidsBySkuAndSubs(db, "sku-lipstick", Collections.singletonList("sku-lipstick-coral")));
        assertEquals(Collections.singletonList(ROSE), PaletteInfoDao.getLipstickGuidsByStyle(db, "style-lipstick-ombre"));
        assertEquals(Arrays.asList(ROSE, CORAL), PaletteInfoDao.getDefaultGuidsByColorCount(db, "lipstick", 2));
        assertEquals("sku-lipstick", PaletteInfoDao.getSkuGuid(db, CORAL));
        assertEquals("Perfect", PaletteInfoDao.getSkuGuid(db, "no-such-palette"));

        assertTrue(PaletteInfoDao.markAsDeleted(db, CORAL));
        assertTrue(PaletteInfoDao.exists(db, CORAL));
        assertFalse(PaletteInfoDao.existsNotDeleted(db, CORAL));
        assertEquals(2, PaletteInfoDao.getGuidsBySource(db, "DEFAULT").size());
        PaletteInfoDao.deleteAllMarked(db);
        assertFalse(PaletteInfoDao.exists(db, CORAL));

        assertTrue(PaletteInfoDao.delete(db, ROSE));
        assertNull(PaletteInfoDao.getById(db, ROSE));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ColorInfo", "Set_GUID = ?", new String[]{rose.getColorSetGuid()}));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "PatternPaletteInfo", "PaletteGUID = ?", new String[]{ROSE}));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "PaletteStyleInfo", "palette_guid = ?", new String[]{ROSE}));
        assertFalse(PaletteInfoDao.delete(db, ROSE));
    }

    @Test
    public void aBrokenTemplateWritesNothingAndAnImportedPaletteIsNotImportedAgain() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long colors = DatabaseUtils.queryNumEntries(db, "ColorInfo");
        TemplateUtils.Result missing = TemplateUtils.importTemplate(db,
                new TemplateUtils.SourceInfo("assets://template/", "no_such.xml", YMKPrimitiveData.SourceType.DOWNLOAD),
                YMKDbTransaction.Source.ADD_DOWNLOAD_TEMPLATE);
        assertTrue(missing.error != null);
        assertEquals(colors, DatabaseUtils.queryNumEntries(db, "ColorInfo"));

        TemplateUtils.Result again = TemplateUtils.importTemplate(db,
                new TemplateUtils.SourceInfo("assets://template/", "default_template.xml", YMKPrimitiveData.SourceType.DEFAULT),
                YMKDbTransaction.Source.ADD_DEFAULT_TEMPLATE);
        assertNull(again.error);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "PaletteInfo", "GUID = ?", new String[]{ROSE}));
    }

    @Test
    public void replacingAPaletteKeepsItsPatternLinksButNotItsColours() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Palette coral = PaletteInfoDao.getById(db, CORAL);
        PaletteInfoDao.insert(db, coral, Collections.singletonList(new PatternPalette("pattern-new", CORAL, "DEFAULT", 2, "50,50", "", "")));
        PaletteInfoDao.insert(db, coral, Collections.<PatternPalette>emptyList());
        // The replaced palette's colour set goes with the old row.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ColorInfo", "Set_GUID = ?", new String[]{coral.getColorSetGuid()}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "PatternPaletteInfo", "PatternGUID = ?", new String[]{"pattern-new"}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "PaletteInfo", "GUID = ?", new String[]{CORAL}));
        assertTrue(PaletteInfoDao.updateIsNew(db, CORAL, "1"));
        assertFalse(PaletteInfoDao.updateIsNew(db, "no-such-palette", "1"));
    }
}
