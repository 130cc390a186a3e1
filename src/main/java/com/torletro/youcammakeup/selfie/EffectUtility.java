/*
 * Maps effect choices, each addressed by a group and an index, to asset paths for thumbnails and
 * live-preview effect files, and holds one pending effect selection shared across the process.
 * Thumbnail names and effect names sit in parallel arrays. Both are collected into two lists in
 * the same group order, so group g, index i names one effect's thumbnail and also its effect file.
 * The all-paths methods walk every group and index through the single-path methods.
 */
package com.torletro.youcammakeup.selfie;

import java.util.ArrayList;
import java.util.Locale;

public class EffectUtility {

    /**
     * Index 0 here pairs with the NATURAL entry of generalEffects; every other entry pairs by
     * position with the effect file of the same base name.
     */
    private static String[] generalThumbs = new String[]{
            "Original.jpg",
            "Candy.jpg",
            "Aesthetic.jpg",
            "Gentle.jpg",
            "Cool.jpg",
            "Retro.jpg",

            "Forest.jpg",
            "Fresh.jpg",
            "Elegant.jpg",
            "Softlight.jpg",
            "Vintage.jpg",

            "BlackWhite.jpg",
            "Red.jpg",
            "Warm.jpg",
            "Light.jpg"
    };

    private static String[] artisticThumbs = new String[]{
            "artistic_orchid.jpg",
            "artistic_newage.jpg",
            "artistic_crescent.jpg",
            "artistic_gloom.jpg",
            "artistic_hippie.jpg",
            "artistic_coffee.jpg",
            "artistic_nostalgia.jpg",
            "artistic_modern.jpg",
            "artistic_matrix.jpg",
            "artistic_memory.jpg",
            "artistic_noir.jpg",
            "artistic_ochre.jpg",
    };
    private static String[] foodThumbs = new String[]{
            "food_cake.jpg",
            "food_savory.jpg",
            "food_cuisine.jpg",
            "food_teatime.jpg",
            "food_redscale.jpg",
            "food_feast.jpg",
            "food_divine.jpg",
            "food_hazel.jpg",
            "food_smoked.jpg",
            "food_flavorful.jpg",
            "food_tempting.jpg",
            "food_past.jpg",
    };
    private static String[] sceneryThumbs = new String[]{
            "scenery_film.jpg",
            "scenery_london.jpg",
            "scenery_spring.jpg",
            "scenery_autumn.jpg",
            "scenery_zephyr.jpg",
            "scenery_process.jpg",
            "scenery_tinted.jpg",
            "scenery_crystal.jpg",
            "scenery_verdant.jpg",
            "scenery_ancient.jpg",
            "scenery_dawn.jpg",
            "scenery_dusk.jpg",
    };
    /**
     * NATURAL is the only entry without a file extension, and getLivePreviewPath returns it bare;
     * every other entry gets the pdadj asset folder prefix.
     */
    private static String[] generalEffects = new String[]{
            "NATURAL",
            "Candy.pdadj",
            "Aesthetic.pdadj",
            "Gentle.pdadj",
            "Cool.pdadj",
            "Retro.pdadj",

            "Forest.pdadj",
            "Fresh.pdadj",
            "Elegant.pdadj",
            "Softlight.pdadj",
            "Vintage.pdadj",

            "BlackWhite.pdadj",
            "Red.pdadj",
            "Warm.pdadj",
            "Light.pdadj"
    };
    private static String[] artisticEffects = new String[]{
            "artistic_orchid.pdadj",
            "artistic_newage.pdadj",
            "artistic_crescent.pdadj",
            "artistic_gloom.pdadj",
            "artistic_hippie.pdadj",
            "artistic_coffee.pdadj",
            "artistic_nostalgia.pdadj",
            "artistic_modern.pdadj",
            "artistic_matrix.pdadj",
            "artistic_memory.pdadj",
            "artistic_noir.pdadj",
            "artistic_ochre.pdadj",
    };
    private static String[] foodEffects = new String[]{
            "food_cake.pdadj",
            "food_savory.pdadj",
            "food_cuisine.pdadj",
            "food_teatime.pdadj",
            "food_redscale.pdadj",
            "food_feast.pdadj",
            "food_divine.pdadj",
            "food_hazel.pdadj",
            "food_smoked.pdadj",
            "food_flavorful.pdadj",
            "food_tempting.pdadj",
            "food_past.pdadj",
    };
    private static String[] sceneryEffects = new String[]{
            "scenery_film.pdadj",
            "scenery_london.pdadj",
            "scenery_spring.pdadj",
            "scenery_autumn.pdadj",
            "scenery_zephyr.pdadj",
            "scenery_process.pdadj",
            "scenery_tinted.pdadj",
            "scenery_crystal.pdadj",
            "scenery_verdant.pdadj",
            "scenery_ancient.pdadj",
            "scenery_dawn.pdadj",
            "scenery_dusk.pdadj",
    };

    /**
     * The static block sets one group order for both lists: 0 scenery, 1 general, 2 food, 3
     * artistic. getThumbnailPath depends on the general group being at 1.
     */
    private static ArrayList<String[]> thumbnailGroups = null;
    private static ArrayList<String[]> effectGroups = null;

    /**
     * Read once at class load, so a later change of the default locale does not switch the
     * thumbnail folder.
     */
    private static boolean useEastThumbs = false;
    /**
     * Process-wide holder for one selected effect. It starts empty and keeps whatever
     * setPendingEffect last stored, including null.
     */
    private static String pendingEffect = "";



    static {
        // Static initializers run in textual order, so the arrays declared above are already
        // filled when they are added here.
        thumbnailGroups = new ArrayList<>();
        thumbnailGroups.add(sceneryThumbs);
        thumbnailGroups.add(generalThumbs);
        thumbnailGroups.add(foodThumbs);
        thumbnailGroups.add(artisticThumbs);

        effectGroups = new ArrayList<>();
        effectGroups.add(sceneryEffects);
        effectGroups.add(generalEffects);
        effectGroups.add(foodEffects);
        effectGroups.add(artisticEffects);

        useEastThumbs = isEastAsiaLocale();

        pendingEffect = "";
    }

    /**
     * Returns paths group by group in list order: 12 scenery, 15 general, 12 food, then 12
     * artistic, 51 in all. Every index stays in range, so the Original fallback of
     * getThumbnailPath never applies here.
     */
    public static ArrayList<String> getAllThumbnailPaths(){
        ArrayList<String> result = new ArrayList<>();
        for(int group = 0; group<thumbnailGroups.size(); group++){
            for(int index=0; index<thumbnailGroups.get(group).length; index++) {
                String thumb = getThumbnailPath(group, index);
                result.add(thumb);
            }
        }
        return result;
    }

    /**
     * Makes the same walk as getAllThumbnailPaths, over the effect groups and in Live mode, so the
     * 51 results line up one for one with the thumbnail paths.
     */
    public static ArrayList<String> getAllLivePreviewPaths(){
        ArrayList<String> result = new ArrayList<>();
        for(int group = 0; group<effectGroups.size(); group++){
            for(int index=0; index<effectGroups.get(group).length; index++) {
                String effectDirPath = getLivePreviewPath(EffectMode.Live, group, index);
                result.add(effectDirPath);
            }
        }
        return result;
    }

    /**
     * getLivePreviewPath handles only Live; it returns an empty string for every other mode.
     */
    public static enum EffectMode {
        Edit, Live, Capture, LiveEdit, CaptureEdit,
    }

    /**
     * No range check is made here. group must be below 4 and index below that group's length, or
     * ArrayList.get or the array access throws. Example: Live, group 1, index 1 gives Candy.pdadj
     * under the livePreview pdadj asset folder, while Live, group 1, index 0 gives NATURAL with no
     * prefix.
     */
    public static String getLivePreviewPath(EffectMode effectMode, int group, int index) {
        if (effectMode == EffectMode.Live) {
            if (effectGroups.get(group)[index] == "ORIGINAL" || effectGroups.get(group)[index] == "NATURAL") {
                return effectGroups.get(group)[index];
            } else {
                return "assets://livePreview/pdadj/" + effectGroups.get(group)[index];
            }
        } else {
            return "";
        }

    }

    /**
     * Compares the default locale's country code, ignoring case, against six codes: CN, HK, TW,
     * SG, JP and KR.
     */
    public static boolean isEastAsiaLocale() {
        Locale l = Locale.getDefault();
        String countryCode = l.getCountry();
        if (countryCode != null) {
            return (countryCode.equalsIgnoreCase("CN") || countryCode.equalsIgnoreCase("HK")
                    || countryCode.equalsIgnoreCase("TW") || countryCode.equalsIgnoreCase("SG")
                    || countryCode.equalsIgnoreCase("JP") || countryCode.equalsIgnoreCase("KR"));
        } else {
            return false;
        }
    }

    /**
     * A negative or too-large index falls back to the Original thumbnail instead of throwing, but
     * a group out of range still throws from ArrayList.get. Only group 1, the general set, has an
     * East variant, which is used when the locale check at class load matched.
     */
    public static String getThumbnailPath(int group, int index) {
        if (index < 0 || index >= thumbnailGroups.get(group).length) {
            return "assets://livePreview/thumbnail/Original.jpg";
        }
        if (group == 1 && useEastThumbs) {
            return "assets://livePreview/thumbnail/East/" + thumbnailGroups.get(group)[index];
        } else {
            return "assets://livePreview/thumbnail/" + thumbnailGroups.get(group)[index];
        }
    }

    public static void setPendingEffect(String selectedEffect) {
        pendingEffect = selectedEffect;
    }

    public static String getPendingEffect() {
        return pendingEffect;
    }

}
