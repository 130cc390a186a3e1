package com.torletro.youcammakeup.camera;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pf.common.io.IO;
import com.pf.makeupcam.camera.MakeupState;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.TemplateColor;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateEffect;
import com.torletro.youcammakeup.database.ymk.color.ColorDao;
import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads the looks, with their names, and the SKU palettes of the imported templates as the live
 * camera applies them, and puts into the makeup state what their effects need beside them.
 */
final class LookLoader {
    private LookLoader() {
    }

    /** The look's effects in their template order; null when no template has the look. */
    @Nullable
    static YMKPrimitiveData.Look loadLook(SQLiteDatabase db, String lookGuid) throws JSONException {
        List<YMKPrimitiveData.Effect> effects = new ArrayList<>();
        float version = 0f;
        int intensity = -1;
        Cursor data = null;
        try {
            data = db.query("EffectInfo", new String[]{"PatternGUID", "EffectType", "ColorSetGUID", "Intensity", "ExtraData"},
                    "PresetGUID = ?", new String[]{lookGuid}, null, null, "CAST(ListOrder AS INTEGER), _id");
            while (data.moveToNext()) {
                TemplateEffect.EffectParams params = TemplateEffect.EffectParams.fromJson(data.getString(3));
                TemplateEffect.PaletteConfig palette = TemplateEffect.PaletteConfig.fromJson(data.getString(4));
                version = palette.getVersion();
                intensity = palette.getGlobalIntensity();
                effects.add(new YMKPrimitiveData.Effect(TemplateConsts.parseBeautyMode(data.getString(1)), data.getString(0),
                        palette.getPaletteGuid(), loadColors(db, data.getString(2)), params.getHiddenIntensity(), params.getIntensity(),
                        null, null, null));
            }
        } finally {
            IO.closeQuietly(data);
        }
        return effects.isEmpty() ? null : new YMKPrimitiveData.Look(lookGuid, loadName(db, lookGuid), version, intensity, effects);
    }

    /** The look's name in the device's language, else its default name; "" when it has none. */
    private static String loadName(SQLiteDatabase db, String lookGuid) {
        Cursor data = null;
        try {
            data = db.query("LookInfo", new String[]{"Name"}, "GUID = ?", new String[]{lookGuid}, null, null, null);
            String name = data.moveToFirst() ? new LocalizedString(data.getString(0)).resolve() : null;
            return name != null ? name : "";
        } finally {
            IO.closeQuietly(data);
        }
    }

    /**
     * The SKU item's palette as an effect of the SKU type's mode on the given pattern; null when
     * the type names no mode or no palette of the item is imported.
     */
    @Nullable
    static YMKPrimitiveData.Effect loadSkuEffect(SQLiteDatabase db, String skuType, String skuGuid, String skuItemGuid, String patternGuid)
            throws JSONException {
        BeautyMode mode = BeautyMode.valueOfDeepLinkType(skuType);
        if (mode == BeautyMode.UNDEFINED || TextUtils.isEmpty(skuGuid)) {
            return null;
        }
        Collection<String> guids = PaletteInfoDao.getGuidsBySkuAndSubs(db, skuGuid,
                TextUtils.isEmpty(skuItemGuid) ? Collections.<String>emptyList() : Collections.singletonList(skuItemGuid));
        Palette palette = guids.isEmpty() ? null : PaletteInfoDao.getById(db, guids.iterator().next());
        if (palette == null) {
            return null;
        }
        return new YMKPrimitiveData.Effect(mode, patternGuid, palette.getGuid(), loadColors(db, palette.getColorSetGuid()), -1,
                -1, skuGuid, skuItemGuid, palette.getColorSetGuid());
    }

    /**
     * Puts the masks of the effects' patterns into the makeup state; a lipstick is drawn with the
     * plain lipstick style, which templates don't change.
     */
    static void prepareState(SQLiteDatabase db, Iterable<YMKPrimitiveData.Effect> effects) throws JSONException {
        for (YMKPrimitiveData.Effect effect : effects) {
            List<YMKPrimitiveData.Mask> masks = effect.getPatternId() != null ? loadMasks(db, effect.getPatternId())
                    : Collections.<YMKPrimitiveData.Mask>emptyList();
            if (!masks.isEmpty()) {
                MakeupState.getCurrent().putMasks(effect.getPatternId(), masks);
            }
            if (effect.getBeautyMode() == BeautyMode.LIP_STICK) {
                MakeupState.getCurrent().setRawData(BeautyMode.LIP_STICK, YMKPrimitiveData.LipstickStyle.defaultStyle());
            }
        }
    }

    private static List<YMKPrimitiveData.Mask> loadMasks(SQLiteDatabase db, String patternGuid) throws JSONException {
        List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
        Cursor data = null;
        try {
            data = db.query("MaskInfo", new String[]{"Src", "ObbPath", "OccluderPath", "Properties"}, "PatternGUID = ?",
                    new String[]{patternGuid}, null, null, "_id");
            while (data.moveToNext()) {
                masks.add(new YMKPrimitiveData.Mask(data.getString(0), data.getString(1), data.getString(2), new JSONObject(data.getString(3))));
            }
        } finally {
            IO.closeQuietly(data);
        }
        return masks;
    }

    private static List<YMKPrimitiveData.MakeupColor> loadColors(SQLiteDatabase db, String colorSetGuid) throws JSONException {
        List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
        for (TemplateColor color : ColorDao.getColors(db, colorSetGuid)) {
            colors.add(new YMKPrimitiveData.MakeupColor(Color.parseColor("#" + color.getColorCode()),
                    TemplateConsts.parseIntOrDefault(color.getIntensity()), colors.size(), new JSONObject(color.getExtra())));
        }
        return colors;
    }
}
