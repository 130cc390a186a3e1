package com.pf.ymk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.pf.ymk.engine.FaceAlignDataUtils;
import com.pf.ymk.engine.FaceData;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.SkuBeautyMode.FeatureMode;
import com.pf.ymk.model.SkuBeautyMode.FeatureType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateEffect;
import com.torletro.youcammakeup.jniproxy.FaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.VN_MakeupCacheMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ModelLookupsTest {
    @Test
    public void beautyModesMapToTheirGroupsKeysAndSkus() {
        assertEquals(BeautyMode.EYE_ENLARGER, BeautyMode.valueOfDeepLinkType("eye_enlarge"));
        assertEquals(BeautyMode.FACE_ART, BeautyMode.valueOfDeepLinkType("face_art"));
        assertEquals(BeautyMode.UNDEFINED, BeautyMode.valueOfDeepLinkType(null));
        assertEquals(MakeupMode.ACCESSORY, BeautyMode.HAT.getMakeupMode());
        assertEquals(VN_MakeupCacheMode.EYE_MAKEUP, BeautyMode.EYE_LASHES.getMakeupCacheMode());
        assertTrue(BeautyMode.SHINE_REMOVAL.isSimpleEffect());
        assertFalse(BeautyMode.HAIR_DYE.isSimpleEffect());
        assertEquals(16, BeautyMode.getSkuFeatures().size());
        assertEquals(ItemSubType.MASCARA, ItemSubType.findByModeAndKey(BeautyMode.EYE_LASHES, ""));
        assertEquals(ItemSubType.NONE, ItemSubType.findByModeAndKey(BeautyMode.BLUSH, "mascara"));
        assertEquals(FeatureMode.MASCARA, FeatureMode.findByTypeAndSubType(FeatureType.EYE_LASH, ItemSubType.MASCARA));
        assertEquals(FeatureMode.EYE_LASHES_MASCARA_MIX, FeatureMode.findByTypeAndSubType(FeatureType.EYE_LASH, ItemSubType.NONE));
        assertEquals(FeatureMode.UNDEFINED, FeatureMode.findByTypeAndSubType(FeatureType.BLUSH, ItemSubType.MASCARA));
    }

    @Test
    public void templateTagsLocalesAndEffectSettings() {
        assertEquals(BeautyMode.FACE_CONTOUR, TemplateConsts.parseBeautyMode("face_contour_pattern"));
        assertEquals("red_eye_Removal", TemplateConsts.toTagName(TemplateConsts.parseBeautyMode("red_eye_Removal")));
        assertEquals("earring", TemplateConsts.Type.fromTagName("earrings").folderName);
        List<YMKPrimitiveData.Item> items = Arrays.asList(new YMKPrimitiveData.Item(1), new YMKPrimitiveData.Item(2), new YMKPrimitiveData.Item(3));
        TemplateConsts.PrimitiveListUtils.assignValues(items, Arrays.asList(10, -1), 50);
        assertEquals(Arrays.asList(10, 50, 50), Arrays.asList(items.get(0).getValue(), items.get(1).getValue(), items.get(2).getValue()));

        LocalizedString name = new LocalizedString("{\"enu\":\"Rose\",\"cht\":\"玫瑰\",\"def\":\"Default\"}");
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("玫瑰", name.resolve());
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("玫瑰", name.resolve());
            Locale.setDefault(Locale.JAPAN);
            assertEquals("Default", name.resolve());
        } finally {
            Locale.setDefault(saved);
        }

        TemplateEffect.PaletteConfig config = TemplateEffect.PaletteConfig.fromJson(new TemplateEffect.PaletteConfig.PaletteConfigBuilder()
                .setPaletteGuid("p-1").setVersion(5f).setGlobalIntensity(60).build().toJson().toString());
        assertEquals("p-1", config.getPaletteGuid());
        assertEquals(60, config.getGlobalIntensity());
        assertEquals(-1, TemplateEffect.EffectParams.fromJson("{\"intensity\":40}").getRadius());
        assertEquals(40, TemplateEffect.EffectParams.fromJson("{\"intensity\":40}").getIntensity());
    }

    @Test
    public void faceDataKeepsCopiesAndTheLandmarksFillEveryPart() {
        List<PointF> points = new ArrayList<>();
        FaceAlignmentData features = new FaceAlignmentData();
        FaceAlignDataUtils.populateAlignData(points, features);
        assertNull(features.getChin());
        for (int i = 0; i < 51; i++) {
            points.add(new PointF(i, i));
        }
        FaceAlignDataUtils.populateAlignData(points, features);

        FaceRect rect = new FaceRect();
        rect.setLeft(10);
        rect.setTop(20);
        rect.setRight(110);
        rect.setBottom(140);
        FaceData face = new FaceData(0);
        face.setFace(rect, features);
        rect.setLeft(500);
        assertEquals(10, face.getFaceRect().getLeft());
        assertNotSame(features, face.getFeatures());
        assertSame(features.getForehead(), face.getFeatures().getForehead());
        assertSame(features.getRightFaceShape(), face.getFeatures().getRightFaceShape());

        face.getSettings().getPoints().add(7);
        FaceData copy = new FaceData(face);
        face.getSettings().getPoints().add(8);
        assertEquals(1, copy.getSettings().getPoints().size());

        ShadowLog.clear();
        face.setFaceRect(rect);
        assertEquals(1, ShadowLog.getLogsForTag("FaceData").size());
    }
}
