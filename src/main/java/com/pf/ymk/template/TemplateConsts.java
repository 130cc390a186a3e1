/*
 * Shared constants and conversions for makeup templates. They map template tag strings to
 * BeautyMode values in both directions, pair each tag with a folder name in the Type enum, and
 * supply the locale table used by LocalizedString. Lenient number parsers turn empty text into -1,
 * the same unset marker that PrimitiveListUtils replaces with defaults. A process-wide default
 * intensity sits in a static field that PaletteConfigBuilder reads when it is created.
 */
package com.pf.ymk.template;

import android.graphics.Point;
import android.text.TextUtils;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateConsts {
    /**
     * Sentinel for a point that has not been set.
     */
    public static final Point INVALID_POINT = new Point(-1, -1);

    /**
     * Lists the same 19 tags, in the same order, as the tag names of the Type enum.
     */
    public static final String[] TYPE_TAGS = {
            "eye_brow",
            "eye_shadow",
            "eye_line",
            "eye_lash",
            "eye_contact",
            "eye_lid",
            "lipstick",
            "blush",
            "skin_toner",
            "wig",
            "eye_wear",
            "hair_band",
            "necklace",
            "earrings",
            "hat",
            "hair_dye",
            "face_art",
            "mustache",
            "face_contour_pattern",
    };

    /**
     * Static and unsynchronized. It reads 0f until setDefaultIntensity is called, and each later
     * PaletteConfigBuilder takes the value current at its creation.
     */
    private static float defaultIntensity;

    public static float getDefaultIntensity() {
        return defaultIntensity;
    }

    public static void setDefaultIntensity(float defaultIntensity) {
        TemplateConsts.defaultIntensity = defaultIntensity;
    }

    /**
     * Matches tag strings case-sensitively, so "red_eye_removal" falls to UNDEFINED because the
     * expected spelling has a capital R. Any unknown tag gives UNDEFINED, and a null tag throws
     * NullPointerException from the string switch. "face_contour" gives CONTOUR_FACE, while
     * "face_contour_pattern" gives FACE_CONTOUR.
     */
    public static BeautyMode parseBeautyMode(final String type) {
        final BeautyMode result;
        switch (type) {
            case "eye_brow":
                result = BeautyMode.EYE_BROW;
                break;
            case "eye_shadow":
                result = BeautyMode.EYE_SHADOW;
                break;
            case "eye_line":
                result = BeautyMode.EYE_LINES;
                break;
            case "eye_lash":
                result = BeautyMode.EYE_LASHES;
                break;
            case "eye_contact":
                result = BeautyMode.EYE_CONTACT;
                break;
            case "eye_enlarge":
                result = BeautyMode.EYE_ENLARGER;
                break;
            case "eye_sparkle":
                result = BeautyMode.EYE_SPARKLE;
                break;
            case "eye_bag":
                result = BeautyMode.EYE_BAG_REMOVAL;
                break;
            case "eye_lid":
                result = BeautyMode.DOUBLE_EYELID;
                break;
            case "anti_shine":
                result = BeautyMode.SHINE_REMOVAL;
                break;
            case "skin_smooth":
                result = BeautyMode.SKIN_SMOOTHER;
                break;
            case "face_contour":
                result = BeautyMode.CONTOUR_FACE;
                break;
            case "face_reshaper":
                result = BeautyMode.FACE_RESHAPER;
                break;
            case "lipstick":
                result = BeautyMode.LIP_STICK;
                break;
            case "blush":
                result = BeautyMode.BLUSH;
                break;
            case "nose_enhancement":
                result = BeautyMode.CONTOUR_NOSE;
                break;
            case "skin_toner":
                result = BeautyMode.SKIN_TONER;
                break;
            case "teeth_whitener":
                result = BeautyMode.TEETH_WHITENER;
                break;
            case "red_eye_Removal":
                result = BeautyMode.RED_EYE_REMOVAL;
                break;
            case "blemish_removal":
                result = BeautyMode.BLEMISH_REMOVAL;
                break;
            case "wig":
                result = BeautyMode.WIG;
                break;
            case "eye_wear":
                result = BeautyMode.EYE_WEAR;
                break;
            case "hair_band":
                result = BeautyMode.HAIR_BAND;
                break;
            case "necklace":
                result = BeautyMode.NECKLACE;
                break;
            case "earrings":
                result = BeautyMode.EARRINGS;
                break;
            case "hat":
                result = BeautyMode.HAT;
                break;
            case "hair_dye":
                result = BeautyMode.HAIR_DYE;
                break;
            case "face_art":
                result = BeautyMode.FACE_ART;
                break;
            case "mustache":
                result = BeautyMode.MUSTACHE;
                break;
            case "face_contour_pattern":
                result = BeautyMode.FACE_CONTOUR;
                break;
            default:
                result = BeautyMode.UNDEFINED;
        }

        return result;
    }

    /**
     * Reverses parseBeautyMode for every mode it recognises except EYE_SPARKLE, which has no case
     * here. That mode, UNDEFINED and any other unlisted mode give "", and a null mode throws
     * NullPointerException.
     */
    public static String toTagName(final BeautyMode mode) {
        final String result;
        switch (mode) {
            case EYE_BROW:
                result = "eye_brow";
                break;
            case EYE_SHADOW:
                result = "eye_shadow";
                break;
            case EYE_LINES:
                result = "eye_line";
                break;
            case EYE_LASHES:
                result = "eye_lash";
                break;
            case EYE_CONTACT:
                result = "eye_contact";
                break;
            case EYE_ENLARGER:
                result = "eye_enlarge";
                break;
            case EYE_BAG_REMOVAL:
                result = "eye_bag";
                break;
            case DOUBLE_EYELID:
                result = "eye_lid";
                break;
            case SHINE_REMOVAL:
                result = "anti_shine";
                break;
            case SKIN_SMOOTHER:
                result = "skin_smooth";
                break;
            case CONTOUR_FACE:
                result = "face_contour";
                break;
            case FACE_RESHAPER:
                result = "face_reshaper";
                break;
            case LIP_STICK:
                result = "lipstick";
                break;
            case BLUSH:
                result = "blush";
                break;
            case CONTOUR_NOSE:
                result = "nose_enhancement";
                break;
            case SKIN_TONER:
                result = "skin_toner";
                break;
            case TEETH_WHITENER:
                result = "teeth_whitener";
                break;
            case RED_EYE_REMOVAL:
                result = "red_eye_Removal";
                break;
            case BLEMISH_REMOVAL:
                result = "blemish_removal";
                break;
            case WIG:
                result = "wig";
                break;
            case EYE_WEAR:
                result = "eye_wear";
                break;
            case HAIR_BAND:
                result = "hair_band";
                break;
            case NECKLACE:
                result = "necklace";
                break;
            case EARRINGS:
                result = "earrings";
                break;
            case HAT:
                result = "hat";
                break;
            case HAIR_DYE:
                result = "hair_dye";
                break;
            case FACE_ART:
                result = "face_art";
                break;
            case MUSTACHE:
                result = "mustache";
                break;
            case FACE_CONTOUR:
                result = "face_contour_pattern";
                break;
            default:
                result = "";
        }

        return result;
    }


    /**
     * Null or "" gives -1; otherwise the trimmed text is parsed, so " 0.5 " gives 0.5f, while
     * whitespace-only or non-numeric text throws NumberFormatException.
     */
    public static float parseFloatOrDefault(String value) {
        return TextUtils.isEmpty(value) ? -1f : Float.parseFloat(value.trim());
    }

    /**
     * Applies the same rule to integers: "12 " gives 12, and "1.5" throws NumberFormatException.
     */
    public static int parseIntOrDefault(String value) {
        return TextUtils.isEmpty(value) ? -1 : Integer.parseInt(value.trim());
    }

    /**
     * Each constant pairs a template tag with a folder name. The folder name is not always the tag
     * without underscores: EARRINGS uses "earring", and HAIR_DYE has an empty folder name.
     */
    public enum Type {
        EYE_BROW("eye_brow", "eyebrow"),
        EYE_SHADOW("eye_shadow", "eyeshadow"),
        EYE_LINE("eye_line", "eyeline"),
        EYE_LASH("eye_lash", "eyelash"),
        EYE_CONTACT("eye_contact", "eyecontact"),
        EYELID("eye_lid", "eyelid"),
        LIPSTICK("lipstick", "lipstick"),
        BLUSH("blush", "blush"),
        SKIN_TONER("skin_toner", "skintoner"),
        WIG("wig", "wig"),
        EYE_WEAR("eye_wear", "eyewear"),
        HAIR_BAND("hair_band", "hairband"),
        NECKLACE("necklace", "necklace"),
        EARRINGS("earrings", "earring"),
        HAT("hat", "hat"),
        HAIR_DYE("hair_dye", ""),
        FACE_ART("face_art", "faceart"),
        MUSTACHE("mustache", "mustache"),
        FACE_CONTOUR_PATTERN("face_contour_pattern", "face_contour_pattern"),
        ;

        final String tagName;
        public final String folderName;

        Type(final String tagName, final String folderName) {
            this.tagName = tagName;
            this.folderName = folderName;
        }

        /**
         * Scans all constants in order. An unknown or null tag throws IllegalArgumentException
         * with no message, unlike parseBeautyMode, which returns a fallback.
         */
        public static Type fromTagName(String tagName) {
            for (Type type : Type.values()) {
                if (type.tagName.equals(tagName)) {
                    return type;
                }
            }

            throw new IllegalArgumentException();
        }
    }

    /**
     * Locale names used as keys of localized strings.
     */
    public enum LocaleEnum {
        enu,
        cht,
        chs,
        jpn,
        kor,
        deu,
        esp,
        fra,
        ita,
        plk,
        ptb,
        ptg,
        prt,
        rus,
        nld,
        idn,
        mys,
        tha,
        tur,
        fas,
        /**
         * Key for the fallback value; it has no entry in LOCALE_MAP, so LocalizedString only
         * reaches it through its own "def" handling.
         */
        def,
        ;

        /**
         * Keys are either a bare language code or language_COUNTRY, matching the tags
         * LocalizedString builds for lookup. A country entry such as "pt_BR" wins over the bare
         * "pt" because it is tried first. There is no bare "zh" key, so Chinese without a listed
         * country falls through to the cht fallback in LocalizedString.
         */
        public static final Map<String, LocaleEnum> LOCALE_MAP = buildLocaleMap();

        private static Map<String, LocaleEnum> buildLocaleMap() {
            Map<String, LocaleEnum> map = new HashMap<>();
            map.put("en", enu);
            map.put("zh_TW", cht);
            map.put("zh_CN", chs);
            map.put("ja", jpn);
            map.put("ko", kor);
            map.put("de", deu);
            map.put("es", esp);
            map.put("fr", fra);
            map.put("it", ita);
            map.put("pl", plk);
            map.put("pt_BR", ptb);
            map.put("pt_PT", ptg);
            map.put("pt", prt);
            map.put("ru", rus);
            map.put("nl", nld);
            // Uses "in", the legacy code that java.util.Locale reports as the language of
            // Indonesian.
            map.put("in", idn);
            map.put("ms", mys);
            map.put("th", tha);
            map.put("tr", tur);
            map.put("fa", fas);

            return Collections.unmodifiableMap(map);
        }
    }

    /**
     * Helpers that apply the -1 unset convention to lists of YMKPrimitiveData.Item.
     */
    public static final class PrimitiveListUtils {

        /**
         * Fill unset(-1) values with a default.
         */
        public static <T extends YMKPrimitiveData.Item> List<T> fillUnset(List<T> list, int defaultValue) {
            // Mutates the items in place and returns the same list instance; only items whose
            // value equals -1 are changed.
            for (YMKPrimitiveData.Item primitive : list) {
                if (primitive.getValue() == -1) {
                    primitive.setValue(defaultValue);
                }
            }

            return list;
        }


        /**
         * Assign values by index. If not sufficient, use a default.
         */
        public static List<YMKPrimitiveData.Item> assignValues(List<YMKPrimitiveData.Item> list, List<Integer> values, int defaultValue) {
            // Overwrites every item by position and ignores surplus entries in values. A null
            // element in values throws NullPointerException when it is unboxed.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setValue(i < values.size() ? values.get(i) : defaultValue);
            }

            // Also replaces any -1 that came from values. Example: three items with values [5, -1]
            // and default 7 end up as 5, 7, 7.
            return fillUnset(list, defaultValue);
        }
    }
}
