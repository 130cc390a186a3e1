/*
 * Reads a makeup template XML file, either from the app's assets or from the file system, and
 * turns it into rows appended to the lists and maps of the shared TemplateUtils.TemplateData held
 * by the result object. parse() opens the document and passes the first element of each section
 * tag named in TemplateConsts.TYPE_TAGS to parseSection, then handles the preset looks, then the
 * translations. Sections must come first, because preset parsing looks up palettes and palette
 * colors already collected earlier in the same run. Each section's children go to the pattern,
 * color, palette or style handler. These handlers resolve referenced files against the template's
 * base folder and drop a pattern item when a checked mask or thumbnail file is missing. An
 * exception thrown anywhere during parsing ends the run and is stored in the result's error field
 * instead of reaching the caller.
 */
package com.torletro.youcammakeup.template;

import android.text.TextUtils;

import com.torletro.youcammakeup.Database;
import com.pf.common.AppContext;
import com.torletro.youcammakeup.database.ymk.color.ColorDao;
import com.torletro.youcammakeup.database.ymk.localization.LocalizedName;
import com.torletro.youcammakeup.database.ymk.look.LookCategory;
import com.torletro.youcammakeup.database.ymk.look.detail.LookBuilder;
import com.torletro.youcammakeup.database.ymk.mask.MaskItem;
import com.torletro.youcammakeup.database.ymk.palette.ColorSetStyle;
import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPalette;
import com.torletro.youcammakeup.database.ymk.style.StyleItem;
import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadFolderHelper;
import com.torletro.youcammakeup.template.PanelDataCenter.SupportMode;
import com.pf.common.io.IO;
import com.pf.common.utility.Exceptions;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.EyebrowMode;
import com.pf.ymk.model.YMKPrimitiveData.LipstickType;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.TemplateColor;
import com.pf.ymk.template.TemplateColorItem;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateConsts.LocaleEnum;
import com.pf.ymk.template.TemplateEffect;
import com.pf.ymk.template.TemplateMakeup;
import com.pf.ymk.template.Palette;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Single-use parser bound to one source file and one result object; construct it, call parse()
 * once, then read the result's data and error.
 */
class TemplateParser {
    /**
     * Folder prefix joined to relative XML paths by plain string concatenation, so it needs its
     * trailing separator for the joined paths to land inside it.
     */
    private final String basePath;
    /**
     * Output collections shared with the result; the section handlers append here, and preset
     * parsing also reads back palettes and palette colors added earlier in the same run.
     */
    private final TemplateUtils.TemplateData data;
    /**
     * Serialized default color extra; it becomes the extra of a level color whose text does not
     * have the expected length.
     */
    private final String defaultId = YMKPrimitiveData.ColorInfo.Extra.defaultExtra().toString();
    private final String filePath;
    /**
     * Stamped by name on every row; SKU sources also skip the isValidPattern and isValidPalette
     * checks, and DOWNLOAD sets the downloaded flag on makeups, palettes and looks.
     */
    private final SourceType sourceType;
    /**
     * Receives any Throwable raised during parse() in its error field.
     */
    private final TemplateUtils.Result target;

    /**
     * A missing version or a version of 5.0 or higher keeps the URL unchanged; older templates get
     * the first path segment swapped, e.g. version 4.0 turns thumb/a.png into thumb_android/a.png.
     * A null URL is returned as null.
     */
    private static String fixThumbnailUrl(String url, Float version) {
        if (url == null) {
            return url;
        }
        return (version == null || version.floatValue() >= 5.0f) ? url : url.replace("thumb/", "thumb_android/");
    }

    /**
     * Returns -1 when the list is null or has no entry at colorIndex, e.g. a list of two entries
     * and index 2. A non-numeric entry is logged and also gives -1, so a bad shimmer value never
     * stops the palette from being parsed.
     */
    private static int getShimmerIntensity(NodeList isShimmerList, int colorIndex) {
        int intensity = -1;
        if (!(isShimmerList == null || colorIndex > isShimmerList.getLength() - 1)) {
            try {
                intensity = Integer.parseInt(isShimmerList.item(colorIndex).getTextContent().trim());
            } catch (Throwable throwable) {
                Log.error("TemplateParser", "getShimmerIntensity() fail. exception=" + throwable.getMessage(), throwable);
            }
        }
        return intensity;
    }

    /**
     * Copies the source description and points data at target.data, so findTemplate and
     * getColorsByGuid see the same lists that the parse methods fill.
     */
    TemplateParser(TemplateUtils.SourceInfo source, TemplateUtils.Result target) {
        this.target = target;
        this.data = target.data;
        this.basePath = source.basePath;
        this.filePath = this.basePath + source.fileName;
        this.sourceType = source.sourceType;
    }

    /**
     * Entry point; results go into target.data, and on failure target.error is set while rows
     * added before the failure stay in the data.
     */
    protected void parse() {
        InputStream inputStream = null;
        try {
            if (this.filePath.indexOf("assets://") == 0) {
                inputStream = AppContext.getContext().getAssets().open(this.filePath.substring(9));
            } else {
                inputStream = new FileInputStream(this.filePath);
            }
            // Each call uses a fresh factory and builder, so the parser keeps no XML state between
            // files.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
            // Merges adjacent text nodes so that the later getTextContent().trim() calls see one
            // run of text per element.
            document.getDocumentElement().normalize();
            // Only the first makeup element is read; if the file has none, item(0) is null and the
            // cast-and-call fails, which the catch below records as the error.
            Element makeup = (Element) document.getElementsByTagName("makeup").item(0);
            // The version is read once from the root and threaded through every handler, where it
            // controls thumbnail URL rewriting and is stored on makeups, palettes, effects and
            // looks.
            float version = TemplateConsts.parseFloatOrDefault(makeup.getAttribute("version"));
            for (String makeupType : TemplateConsts.TYPE_TAGS) {
                NodeList typeNodeList = makeup.getElementsByTagName(makeupType);
                // A section tag missing from the file is skipped; when a tag repeats, only its
                // first occurrence is parsed.
                if (typeNodeList.getLength() != 0) {
                    parseSection(makeupType, (Element) typeNodeList.item(0), version);
                }
            }
            // Presets run after all sections because parsePresetStyle and getEngineColor look up
            // palettes by guid in the data already built from the sections.
            parsePresets(makeup.getElementsByTagName("preset"), version);
            parseTranslations(makeup.getElementsByTagName("Translation"));
        } catch (Throwable th) {
            Log.warn("TemplateParser", "TemplateParser.parse()", th);
            this.target.error = th;
        } finally {
            // Runs on success and failure alike; the stream may still be null if opening the file
            // failed.
            IO.closeQuietly(inputStream);
        }
    }

    /**
     * Looks only at direct children of the section and dispatches on the child's node name; text
     * nodes and unknown tags fall through all branches and are ignored.
     */
    private void parseSection(String sectionName, Element section, float version) throws JSONException {
        NodeList itemList = section.getChildNodes();
        for (int i = 0; i < itemList.getLength(); i++) {
            Node details = itemList.item(i);
            if (details.getNodeName().equals("patterns")) {
                NodeList patterns = ((Element) details).getElementsByTagName("pattern");
                for (int j = 0; j < patterns.getLength(); j++) {
                    Element pattern = (Element) patterns.item(j);
                    // A pattern is parsed only when TemplateUtils.isValidPattern returns false for
                    // its guid, or when the source is SKU, in which case the check is skipped.
                    if (!TemplateUtils.isValidPattern(pattern.getAttribute("guid")) || this.sourceType == SourceType.SKU) {
                        parseMakeupItem(sectionName, pattern, version);
                    }
                }
            } else if (details.getNodeName().equals("colors")) {
                // Engine colors are collected from anywhere under the whole section, not just
                // under this colors child, and are recomputed for each colors child met.
                parseColors(sectionName, (Element) details, parseEngineColors(section), version);
            } else if (details.getNodeName().equals("palettes")) {
                parsePalettes(sectionName, (Element) details, version);
            } else if (details.getNodeName().equals("styles")) {
                parseStyles((Element) details);
            }
        }
    }

    /**
     * Gathers all mask items for one pattern into local lists and commits them, together with the
     * TemplateMakeup, only if every checked file exists. Pattern masks, tattoo masks and colored
     * masks are read in that order, and a failure in one group stops the groups after it.
     */
    private void parseMakeupItem(String sectionName, Element ele, float version) throws JSONException {
        String guid = ele.getAttribute("guid");
        // Every makeup built here gets the EDIT support mode.
        String cat = SupportMode.EDIT.name();
        String makeupThumbnail = fixThumbnailUrl(ele.getAttribute("thumbnail"), Float.valueOf(version));
        String defaultColor = "";
        String defaultColorGuid = "";
        String textureSupportedMode = ele.getAttribute("texture_supported_mode");
        String hiddenInRoom = ele.getAttribute("hidden_in_room");
        // Cleared by any missing required file; the outer loop conditions check it, so the break
        // in an inner loop also stops the remaining groups of that kind and every later kind.
        boolean result = true;
        ArrayList<TemplateColorItem> allItems = new ArrayList<>();
        ArrayList<MaskItem> allHairMasks = new ArrayList<>();
        // Defaults kept when no lipstick_profile or eyebrow_mode element is present.
        YMKPrimitiveData.LipstickProfile acc = YMKPrimitiveData.LipstickProfile.defaultProfile();
        EyebrowMode eyebrowMode = EyebrowMode.NONE;
        JSONObject templateIntent = new JSONObject();
        // Only the first name element is read; without one, the default name JSON from
        // PanelDataCenter.LookName is used.
        String name = extractNameToJson(ele.getElementsByTagName("name")).toString();
        NodeList patternMasks = ele.getElementsByTagName("pattern_mask");
        NodeList tattooMasks = ele.getElementsByTagName("tattoo_mask");
        NodeList lipstickProfiles = ele.getElementsByTagName("lipstick_profile");
        NodeList coloredMasks = ele.getElementsByTagName("colored_mask");
        // These searches cover all descendants, so color elements nested inside colored_mask
        // entries are also matched here.
        NodeList colors = ele.getElementsByTagName("color");
        NodeList palettes = ele.getElementsByTagName("palettes");
        NodeList eyebrowModes = ele.getElementsByTagName("eyebrow_mode");
        int j = 0;
        while (j < patternMasks.getLength() && result) {
            NodeList masks = ((Element) patternMasks.item(j)).getElementsByTagName("mask");
            int k = 0;
            while (k < masks.getLength()) {
                boolean isValidCustomHairMaskSrc;
                Element mask = (Element) masks.item(k);
                String maskSrcValue = mask.getAttribute("src");
                // An out-of-base or unresolvable path comes back as an empty string from
                // resolvePath.
                String maskSrcPath = resolvePath(this.basePath, maskSrcValue);
                String imagesrcValue = mask.getAttribute("imagesrc");
                String imagesrcPath = resolvePath(this.basePath, imagesrcValue);
                String obbPath = prefixPath(mask.getAttribute("obb_path"));
                String occluderPath = prefixPath(mask.getAttribute("occluder_path"));
                // Fall back to the download folder when the mask is not next to the template
                if (!TextUtils.isEmpty(maskSrcValue) && !TemplateUtils.fileExists(maskSrcPath)) {
                    maskSrcPath = resolvePath(DownloadFolderHelper.getDownloadPath(), maskSrcValue);
                }
                // An empty imagesrc needs no file; a non-empty one must exist or the whole makeup
                // is rejected.
                if (TextUtils.isEmpty(imagesrcValue)) {
                    isValidCustomHairMaskSrc = true;
                } else {
                    isValidCustomHairMaskSrc = TemplateUtils.fileExists(imagesrcPath);
                }
                if (!isValidCustomHairMaskSrc) {
                    result = false;
                    break;
                }
                // Overwritten for every pattern mask, so the default color and its guid come from
                // the last mask processed.
                defaultColor = mask.getAttribute("defaultcolor");
                defaultColorGuid = mask.getAttribute("defaultcolorguid");
                // Missing or non-numeric strength becomes -1 through the local parseIntOrDefault.
                int hairWarpingStrength = parseIntOrDefault(mask.getAttribute("hair_warping_strength"));
                JSONObject maskPro = new JSONObject();
                maskPro.put("position", mask.getAttribute("position"));
                maskPro.put("eyeleft", mask.getAttribute("eyeleft"));
                maskPro.put("eyetop", mask.getAttribute("eyetop"));
                maskPro.put("eyeright", mask.getAttribute("eyeright"));
                maskPro.put("eyebottom", mask.getAttribute("eyebottom"));
                maskPro.put("eyeshadowside", mask.getAttribute("eyeshadowside"));
                maskPro.put("shapesrc", resolvePath(this.basePath, mask.getAttribute("shapesrc")));
                maskPro.put("browhead", mask.getAttribute("browhead"));
                maskPro.put("browtop", mask.getAttribute("browtop"));
                maskPro.put("browtail", mask.getAttribute("browtail"));
                maskPro.put("basicbrowhead", mask.getAttribute("basicbrowhead"));
                maskPro.put("basicbrowtop", mask.getAttribute("basicbrowtop"));
                maskPro.put("basicbrowtail", mask.getAttribute("basicbrowtail"));
                maskPro.put("basiceyehead", mask.getAttribute("basiceyehead"));
                maskPro.put("basiceyetop", mask.getAttribute("basiceyetop"));
                maskPro.put("basiceyetail", mask.getAttribute("basiceyetail"));
                maskPro.put("imagesrc", imagesrcPath);
                maskPro.put("modelanchorleft", mask.getAttribute("modelanchorleft"));
                maskPro.put("modelanchorright", mask.getAttribute("modelanchorright"));
                maskPro.put("modelanchorlefttop", mask.getAttribute("modelanchorlefttop"));
                maskPro.put("modelanchorleftbottom", mask.getAttribute("modelanchorleftbottom"));
                maskPro.put("modelanchorrighttop", mask.getAttribute("modelanchorrighttop"));
                maskPro.put("modelanchorrightbottom", mask.getAttribute("modelanchorrightbottom"));
                maskPro.put("eyewearwidth", mask.getAttribute("eyewearwidth"));
                maskPro.put("secondsrc", resolvePath(this.basePath, mask.getAttribute("secondsrc")));
                maskPro.put("modelanchorlefteye", mask.getAttribute("modelanchorlefteye"));
                maskPro.put("modelanchorrighteye", mask.getAttribute("modelanchorrighteye"));
                maskPro.put("modelanchorleftface", mask.getAttribute("modelanchorleftface"));
                maskPro.put("modelanchorrightface", mask.getAttribute("modelanchorrightface"));
                maskPro.put("wigshadowstrength", mask.getAttribute("wigshadowstrength"));
                // The item index is 1-based and restarts for each pattern_mask group, so two
                // groups both begin at "1".
                allItems.add(new TemplateColorItem(guid, String.valueOf(k + 1), maskSrcPath, maskPro.toString(), "", "", obbPath, occluderPath, hairWarpingStrength));
                k++;
            }
            j++;
        }
        j = 0;
        // Tattoo masks go into the separate mask list, not the color item list.
        while (j < tattooMasks.getLength() && result) {
            NodeList masks = ((Element) tattooMasks.item(j)).getElementsByTagName("mask");
            int k = 0;
            while (k < masks.getLength()) {
                Element mask = (Element) masks.item(k);
                String maskPath = resolvePath(this.basePath, mask.getAttribute("src"));
                JSONObject maskPro = new JSONObject();
                maskPro.put("eyeleft", mask.getAttribute("eyeleft"));
                maskPro.put("eyetop", mask.getAttribute("eyetop"));
                maskPro.put("eyeright", mask.getAttribute("eyeright"));
                maskPro.put("eyebottom", mask.getAttribute("eyebottom"));
                maskPro.put("browhead", mask.getAttribute("browhead"));
                maskPro.put("browtop", mask.getAttribute("browtop"));
                maskPro.put("browtail", mask.getAttribute("browtail"));
                maskPro.put("side", mask.getAttribute("side"));
                maskPro.put("position", mask.getAttribute("position"));
                maskPro.put("blend_mode", mask.getAttribute("blend_mode"));
                maskPro.put("intensity", mask.getAttribute("intensity"));
                // The file check follows the JSON build; a missing src rejects the whole makeup,
                // including items already collected from earlier groups.
                if (!TemplateUtils.fileExists(maskPath)) {
                    result = false;
                    break;
                }
                allHairMasks.add(new MaskItem(guid, String.valueOf(k + 1), maskPath, maskPro.toString(), "", ""));
                k++;
            }
            j++;
        }
        j = 0;
        // Colored masks need their src file, plus secondsrc when one is given; each also gets its
        // own color palette.
        while (j < coloredMasks.getLength() && result) {
            NodeList masks = ((Element) coloredMasks.item(j)).getElementsByTagName("mask");
            int k = 0;
            while (k < masks.getLength()) {
                Element mask = (Element) masks.item(k);
                String maskPath = resolvePath(this.basePath, mask.getAttribute("src"));
                String secondSrcValue = mask.getAttribute("secondsrc");
                String maskThumbnail = mask.getAttribute("thumbnail");
                // An empty thumbnail attribute stays empty instead of resolving to the bare base
                // path.
                if (maskThumbnail.isEmpty()) {
                    maskThumbnail = "";
                } else {
                    maskThumbnail = resolvePath(this.basePath, maskThumbnail);
                }
                String secondSrcPath = resolvePath(this.basePath, secondSrcValue);
                int hairWarpingStrength = parseIntOrDefault(mask.getAttribute("hair_warping_strength"));
                if (!TemplateUtils.fileExists(maskPath)) {
                    result = false;
                    break;
                }
                // An absent secondsrc is allowed; a named one that does not exist rejects the
                // makeup.
                if (!TextUtils.isEmpty(secondSrcValue) && !TemplateUtils.fileExists(secondSrcPath)) {
                    result = false;
                    break;
                }
                JSONObject maskPro = new JSONObject();
                maskPro.put("modelanchorleft", mask.getAttribute("modelanchorleft"));
                maskPro.put("modelanchorright", mask.getAttribute("modelanchorright"));
                maskPro.put("modelanchorlefttop", mask.getAttribute("modelanchorlefttop"));
                maskPro.put("modelanchorleftbottom", mask.getAttribute("modelanchorleftbottom"));
                maskPro.put("modelanchorrighttop", mask.getAttribute("modelanchorrighttop"));
                maskPro.put("modelanchorrightbottom", mask.getAttribute("modelanchorrightbottom"));
                maskPro.put("eyewearwidth", mask.getAttribute("eyewearwidth"));
                // Clears the resolved path when the attribute was empty, because resolvePath of an
                // empty string returns the base folder itself.
                if (TextUtils.isEmpty(secondSrcValue)) {
                    secondSrcPath = "";
                }
                maskPro.put("secondsrc", secondSrcPath);
                String maskProStr = maskPro.toString();
                // A new guid per colored mask links the mask's color item to the colors added just
                // below.
                String paletteGuid = TemplateUtils.newGuid();
                NodeList paletteColors = mask.getElementsByTagName("color");
                int count = 0;
                while (count < paletteColors.getLength()) {
                    // Unlike the local item lists, these colors go into data.colors as soon as
                    // they are read, before the final file and thumbnail checks.
                    this.data.colors.add(buildColorItem(paletteGuid, paletteColors.item(count), -1, false, -1, -1, sectionName, null, null, this.defaultId, this.sourceType.name()));
                    count++;
                }
                allItems.add(new TemplateColorItem(guid, String.valueOf(k + 1), maskPath, maskProStr, maskThumbnail, paletteGuid, "", "", hairWarpingStrength));
                k++;
            }
            j++;
        }
        j = 0;
        // When several lipstick_profile elements exist, each replaces the previous one, so the
        // last type wins; the same holds for eyebrow_mode below.
        while (j < lipstickProfiles.getLength()) {
            acc = new YMKPrimitiveData.LipstickProfile(LipstickType.fromString(((Element) lipstickProfiles.item(j)).getAttribute("type")));
            j++;
        }
        j = 0;
        while (j < eyebrowModes.getLength()) {
            eyebrowMode = EyebrowMode.fromType(((Element) eyebrowModes.item(j)).getAttribute("type"));
            j++;
        }
        // A fresh list replaces any earlier entry for the same makeup guid before color and
        // palette links are added.
        this.data.makeupPalettes.put(guid, new ArrayList());
        for (j = 0; j < colors.getLength(); j++) {
            String colorGuidStr = ((Element) colors.item(j)).getAttribute("guid");
            // Color elements without a guid are skipped; each linked color counts as one
            // intensity.
            if (!TextUtils.isEmpty(colorGuidStr)) {
                this.data.makeupPalettes.get(guid).add(new PatternPalette(guid, colorGuidStr, this.sourceType.name(), 1, null, "", ""));
            }
        }
        // Only the first palettes element is read; each palette_guid entry inside it is linked to
        // the makeup.
        if (palettes.getLength() > 0) {
            NodeList paletteGuids = ((Element) palettes.item(0)).getElementsByTagName("palette_guid");
            for (j = 0; j < paletteGuids.getLength(); j++) {
                String[] colorIntensities;
                Element paletteEle = (Element) paletteGuids.item(j);
                String paletteGuid = paletteEle.getTextContent().trim();
                String intensity = paletteEle.getAttribute("color_intensities");
                if (intensity.isEmpty()) {
                    colorIntensities = new String[0];
                } else {
                    colorIntensities = intensity.split(",");
                }
                // The intensity count is the number of comma-separated entries, e.g. "30,40,50"
                // gives 3, and an empty attribute gives 0.
                int intensityCount = colorIntensities != null ? colorIntensities.length : 0;
                String radius = paletteEle.getAttribute("radius");
                this.data.makeupPalettes.get(guid).add(new PatternPalette(guid, paletteGuid, this.sourceType.name(), intensityCount, intensity, radius, ""));
            }
        }
        // JSONException and any other failure here are rethrown unchecked through
        // Exceptions.propagate.
        try {
            templateIntent.put("lipstick_type", acc.getType().name());
            templateIntent.put("eyebrow_mode", eyebrowMode.getValue());
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
        // The thumbnail and default color are resolved or converted only when present; empty
        // values are stored as empty strings.
        TemplateMakeup obj = new TemplateMakeup(guid, sectionName, name, TextUtils.isEmpty(makeupThumbnail) ? "" : resolvePath(this.basePath, makeupThumbnail), this.sourceType.name(), cat, version, this.sourceType == SourceType.DOWNLOAD, ele.getAttribute("sku_guid"), templateIntent.toString(), TextUtils.isEmpty(defaultColor) ? "" : TemplateUtils.toColorHex(defaultColor), defaultColorGuid, TextUtils.isEmpty(textureSupportedMode) ? "" : textureSupportedMode, TextUtils.isEmpty(hiddenInRoom) ? "" : hiddenInRoom);
        // A thumbnail that is given but missing on disk also rejects the makeup; an empty or
        // unresolvable thumbnail passes.
        result &= TextUtils.isEmpty(obj.getThumbnail()) || TemplateUtils.fileExists(obj.getThumbnail());
        // Commit step: color items, masks and the makeup are added together, or none of them are.
        if (result) {
            for (TemplateColorItem item : allItems) {
                this.data.colorItems.add(item);
            }
            for (MaskItem item2 : allHairMasks) {
                this.data.masks.add(item2);
            }
            this.data.makeups.add(obj);
        }
    }

    /**
     * Returns null when the section has no engine_colors element, which parseColors treats as
     * having no engine color for any index; only the first engine_colors element is read.
     */
    private static List<String> parseEngineColors(Element section) {
        NodeList engineColorsList = section.getElementsByTagName("engine_colors");
        if (engineColorsList.getLength() <= 0) {
            return null;
        }
        List<String> engineColors = new ArrayList();
        NodeList engineColorList = ((Element) engineColorsList.item(0)).getElementsByTagName("engine_color");
        for (int i = 0; i < engineColorList.getLength(); i++) {
            engineColors.add(engineColorList.item(i).getTextContent().trim());
        }
        return engineColors;
    }

    /**
     * Each accepted palette gets a newly generated color set id shared by all its color and level
     * color rows, and the Palette row is built with the same id so that getColorsByGuid can find
     * those rows again. Styles and pattern links are keyed by the palette's own guid attribute.
     */
    private void parsePalettes(String sectionName, Element section, float version) {
        NodeList palettes = section.getElementsByTagName("palette");
        for (int i = 0; i < palettes.getLength(); i++) {
            int colorCount;
            Element palete = (Element) palettes.item(i);
            NodeList pname = palete.getElementsByTagName("name");
            NodeList colorsList = palete.getElementsByTagName("colors");
            NodeList isShimmerList = palete.getElementsByTagName("color_is_shimmers");
            NodeList shimmerIntensityList = palete.getElementsByTagName("shimmer_intensity");
            NodeList patternsList = palete.getElementsByTagName("patterns");
            NodeList stylesList = palete.getElementsByTagName("styles");
            String guid = palete.getAttribute("guid");
            // Same acceptance rule as for patterns: skipped when isValidPalette is true, unless
            // the source is SKU.
            if (!TemplateUtils.isValidPalette(guid) || this.sourceType == SourceType.SKU) {
                String paletteTemplateId = TemplateUtils.newGuid();
                NodeList engineColorsList = palete.getElementsByTagName("engine_colors");
                List<String> engineColors = null;
                // Engine colors are read per palette here, unlike parseColors, which receives the
                // section-wide list.
                if (engineColorsList.getLength() > 0) {
                    engineColors = new ArrayList();
                    NodeList engineColorList = ((Element) engineColorsList.item(0)).getElementsByTagName("engine_color");
                    for (int j = 0; j < engineColorList.getLength(); j++) {
                        Node ecolor = engineColorList.item(j);
                        engineColors.add(ecolor.getTextContent().trim());
                        Log.verbose("TemplateParser", "engine color string=" + ecolor.getTextContent().trim());
                    }
                }
                if (colorsList.getLength() > 0) {
                    Element colors = (Element) colorsList.item(0);
                    NodeList color = colors.getElementsByTagName("color");
                    NodeList levelColorList = colors.getElementsByTagName("level_color");
                    // The palette's color count is the larger of the two child counts, e.g. 3
                    // color and 0 level_color gives 3, not their sum.
                    colorCount = Math.max(color.getLength(), levelColorList.getLength());
                    String intensity = palete.getAttribute("color_intensities");
                    // Entries are matched by position to color elements; a non-numeric entry makes
                    // Integer.parseInt throw, which ends the whole parse through the catch in
                    // parse().
                    String[] colorIntensities = intensity.isEmpty() ? new String[0] : intensity.split(",");
                    String shine = palete.getAttribute("shine_intensities");
                    String[] shineIntensities = shine.isEmpty() ? new String[0] : shine.split(",");
                    String hairDyeMode = palete.getAttribute("hair_dye_mode");
                    NodeList isShimmers = null;
                    if (isShimmerList.getLength() > 0) {
                        isShimmers = ((Element) isShimmerList.item(0)).getElementsByTagName("color_is_shimmer");
                        if (isShimmers != null) {
                            int isShimmerCount = isShimmers.getLength();
                            // A shimmer list whose length differs from the color count is only
                            // logged; missing positions are handled by isShimmerAt and
                            // getShimmerIntensity.
                            if (!(isShimmerCount == 0 || colorCount == isShimmerCount)) {
                                Log.debug("TemplateParser", "parse() warning. colorCount(" + colorCount + ") != isShimmerCount(" + isShimmerCount + ") (paletteGuid=" + guid + ")");
                            }
                        }
                    }
                    for (int colorIndex = 0; colorIndex < color.getLength(); colorIndex++) {
                        int shineIntensity;
                        boolean isShimmer = TemplateUtils.isShimmerAt(isShimmers, colorIndex);
                        int shimmerIntensity = getShimmerIntensity(shimmerIntensityList, colorIndex);
                        // Colors beyond the end of the intensity list get -1; e.g. intensities
                        // "80,60" with three colors give 80, 60, -1.
                        int colorIntensity = colorIndex < colorIntensities.length ? Integer.parseInt(colorIntensities[colorIndex]) : -1;
                        if (colorIndex < shineIntensities.length) {
                            shineIntensity = Integer.parseInt(shineIntensities[colorIndex]);
                        } else {
                            shineIntensity = -1;
                        }
                        // The engine color is used only when the list has an entry at this index;
                        // otherwise null is passed.
                        this.data.paletteColors.add(buildColorItem(paletteTemplateId, color.item(colorIndex), colorIntensity, isShimmer, shimmerIntensity, shineIntensity, sectionName, engineColors != null && engineColors.size() > colorIndex ? engineColors.get(colorIndex) : null, hairDyeMode, this.defaultId, this.sourceType.name()));
                    }
                    // Level colors share the palette's color set id and are appended after the
                    // plain colors.
                    for (int levelIndex = 0; levelIndex < levelColorList.getLength(); levelIndex++) {
                        Node levelColor = levelColorList.item(levelIndex);
                        TemplateColor templateColor = buildLevelColorItem(paletteTemplateId, TemplateConsts.parseIntOrDefault(((Element) levelColor).getAttribute("intensity")), levelColor, sectionName);
                        this.data.paletteColors.add(templateColor);
                    }
                } else {
                    // A palette without a colors element is still stored, with zero colors.
                    colorCount = 0;
                }
                if (stylesList.getLength() > 0) {
                    NodeList styleEle = ((Element) stylesList.item(0)).getElementsByTagName("style_guid");
                    for (int styleIndex = 0; styleIndex < styleEle.getLength(); styleIndex++) {
                        NamedNodeMap namedNodeMap = styleEle.item(styleIndex).getAttributes();
                        // Both inner_ratio and feather_strength must be present on every
                        // style_guid; a missing one gives null from getNamedItem and the call
                        // fails, ending the parse.
                        String styleInnerRatio = namedNodeMap.getNamedItem("inner_ratio").getNodeValue();
                        String styleFeatherLevel = namedNodeMap.getNamedItem("feather_strength").getNodeValue();
                        int ratio = Integer.parseInt(styleInnerRatio);
                        int level = Integer.parseInt(styleFeatherLevel);
                        // The style intensity is always 100.
                        int intensity3 = Integer.parseInt("100");
                        this.data.styleGuids.add(new ColorSetStyle(guid, styleEle.item(styleIndex).getTextContent().trim(), ratio, level, intensity3));
                    }
                }
                // Resets any earlier pattern list for this palette guid before its pattern_guid
                // links are added.
                this.data.patternPalettes.put(guid, new ArrayList());
                if (patternsList.getLength() > 0) {
                    NodeList patternEle = ((Element) patternsList.item(0)).getElementsByTagName("pattern_guid");
                    for (int k = 0; k < patternEle.getLength(); k++) {
                        Element ele = (Element) patternEle.item(k);
                        String patternGuid = ele.getTextContent().trim();
                        String patternIntensity = ele.getAttribute("color_intensities");
                        String patternHiddenIntensity = ele.getAttribute("hidden_intensity");
                        // Here the pattern guid comes first and the palette guid second, and the
                        // link carries the palette's color count with the pattern's own
                        // intensities and hidden intensity.
                        this.data.patternPalettes.get(guid).add(new PatternPalette(patternGuid, guid, this.sourceType.name(), colorCount, patternIntensity, "", patternHiddenIntensity));
                    }
                }
                // The thumbnail is resolved even when empty, which gives the base folder path.
                this.data.palettes.add(new Palette(guid, paletteTemplateId, colorCount, extractNameToJson(pname).toString(), resolvePath(this.basePath, palete.getAttribute("thumbnail")), this.sourceType.name(), version, -1, this.sourceType == SourceType.DOWNLOAD, palete.getAttribute("sku_guid"), sectionName, palete.getAttribute("color_number"), palete.getAttribute("subtype")));
            }
        }
    }

    /**
     * Standalone colors become single-color palettes. Each color gets its own generated color set
     * id, and its palette guid is the color's guid attribute, or that generated id when the
     * attribute is empty.
     */
    private void parseColors(String sectionName, Element section, List<String> engineColors, float version) {
        NodeList colors = section.getElementsByTagName("color");
        NodeList levelColorList = section.getElementsByTagName("level_color");
        for (int i = 0; i < colors.getLength(); i++) {
            String engineColor;
            Node color = colors.item(i);
            Element colorEle = (Element) color;
            String intensityStr = colorEle.getAttribute("intensity");
            String guid = TemplateUtils.newGuid();
            int intensity = TemplateConsts.parseIntOrDefault(intensityStr);
            // Engine colors are matched by position to color elements; a missing list or a short
            // list gives null.
            if (engineColors == null || engineColors.size() <= i) {
                engineColor = null;
            } else {
                engineColor = engineColors.get(i);
            }
            TemplateColor templateColor = buildColorItem(guid, color, intensity, false, -1, -1, sectionName, engineColor, null, this.defaultId, this.sourceType.name());
            // With a guid attribute the palette is keyed by it; otherwise by the generated color
            // set id, e.g. an element without guid ends up keyed by the new id from
            // TemplateUtils.newGuid.
            if (TextUtils.isEmpty(templateColor.getGuid())) {
                guid = templateColor.getColorSetId();
            } else {
                guid = templateColor.getGuid();
            }
            // The color row is stored whether or not a palette is created for it below.
            this.data.colors.add(templateColor);
            // An empty pattern list is registered for every color, even in sections that get no
            // palette.
            this.data.patternPalettes.put(guid, new ArrayList());
            // eye_shadow and lipstick colors are stored only as colors and pattern-list keys, with
            // no single-color Palette.
            if (!sectionName.equals("eye_shadow") && !sectionName.equals("lipstick")) {
                Palette templatePalette = new Palette(guid, templateColor.getColorSetId(), 1, "", "", this.sourceType.name(), version, -1, this.sourceType == SourceType.DOWNLOAD, colorEle.getAttribute("sku_guid"), sectionName, colorEle.getAttribute("color_number"), "");
                // The same acceptance rule as for patterns and palettes: skipped when
                // isValidPalette is true, unless the source is SKU.
                if (!TemplateUtils.isValidPalette(templatePalette.getGuid()) || this.sourceType == SourceType.SKU) {
                    this.data.palettes.add(templatePalette);
                    String patternGuid = colorEle.getAttribute("pattern_guid");
                    // The pattern link uses the raw intensity attribute string from the color
                    // element.
                    if (!TextUtils.isEmpty(patternGuid)) {
                        this.data.patternPalettes.get(guid).add(new PatternPalette(patternGuid, templatePalette.getGuid(), this.sourceType.name(), 1, intensityStr, "", ""));
                    }
                }
            }
        }
        // Level colors always get single-color palettes, including in eye_shadow and lipstick, but
        // unlike plain colors their color row is stored only when the palette passes the
        // acceptance check.
        for (int j = 0; j < levelColorList.getLength(); j++) {
            Node levelColor = levelColorList.item(j);
            Element levelColorEle = (Element) levelColor;
            int intensityInt = TemplateConsts.parseIntOrDefault(((Element) levelColor).getAttribute("intensity"));
            TemplateColor templateColor2 = buildLevelColorItem(TemplateUtils.newGuid(), intensityInt, levelColor, sectionName);
            String guid = TextUtils.isEmpty(templateColor2.getGuid()) ? templateColor2.getColorSetId() : templateColor2.getGuid();
            this.data.patternPalettes.put(guid, new ArrayList());
            String patternGuid2 = levelColorEle.getAttribute("pattern_guid");
            Palette templatePalette = new Palette(guid, templateColor2.getColorSetId(), 1, "", "", this.sourceType.name(), version, -1, this.sourceType == SourceType.DOWNLOAD, levelColorEle.getAttribute("sku_guid"), sectionName, levelColorEle.getAttribute("color_number"), "");
            if (!TemplateUtils.isValidPalette(templatePalette.getGuid()) || this.sourceType == SourceType.SKU) {
                this.data.colors.add(templateColor2);
                this.data.palettes.add(templatePalette);
                if (!TextUtils.isEmpty(patternGuid2)) {
                    // The parsed intensity is stored back as text, so a missing attribute is
                    // stored as whatever default TemplateConsts.parseIntOrDefault returned.
                    this.data.patternPalettes.get(guid).add(new PatternPalette(patternGuid2, templatePalette.getGuid(), this.sourceType.name(), 1, "" + intensityInt, "", ""));
                }
            }
        }
    }

    /**
     * Copies each style's guid, inner ratio and feather strength as raw attribute strings, with no
     * numeric check at this point.
     */
    private void parseStyles(Element style) {
        NodeList styles = style.getElementsByTagName("style");
        for (int i = 0; i < styles.getLength(); i++) {
            Element styleInfo = (Element) styles.item(i);
            String guid = styleInfo.getAttribute("guid");
            String innerRatio = styleInfo.getAttribute("inner_ratio");
            String featherStrength = styleInfo.getAttribute("feather_strength");
            this.data.styles.add(new StyleItem(guid, "", innerRatio, featherStrength, "", "", ""));
        }
    }

    /**
     * Turns one effect element of a preset into a TemplateEffect, adding the colors, style and
     * palette it refers to. The palette guid starts from the first palette_guid and is replaced by
     * each color's guid attribute when present. A new Palette is created only when that guid is
     * neither in this run's palettes nor accepted by isValidPalette.
     */
    private void parsePresetStyle(Element effect, String presetGuid, float version, int order) {
        NodeList effectName = effect.getElementsByTagName("name");
        // Two new ids per effect: one for the effect row and one shared by every color of this
        // effect as its color set id.
        String effectTemplateId = TemplateUtils.newGuid();
        String templateId = TemplateUtils.newGuid();
        // The effect's list order is 1-based, e.g. the third effect of a preset gets "3".
        String tmpOrder = String.valueOf(order + 1);
        NodeList patternGuid = effect.getElementsByTagName("pattern_guid");
        NodeList paletteGuids = effect.getElementsByTagName("palette_guid");
        NodeList effectType = effect.getElementsByTagName("effect_type");
        NodeList globalIntensity = effect.getElementsByTagName("global_intensity");
        NodeList colors = effect.getElementsByTagName("color");
        NodeList colorIntensities = effect.getElementsByTagName("color_intensity");
        NodeList isShimmers = effect.getElementsByTagName("color_is_shimmer");
        NodeList shimmerIntensities = effect.getElementsByTagName("shimmer_intensity");
        NodeList patternIntensity = effect.getElementsByTagName("intensity");
        NodeList patternHiddenIntensity = effect.getElementsByTagName("hidden_intensity");
        NodeList radius = effect.getElementsByTagName("radius");
        NodeList levelColors = effect.getElementsByTagName("level_color");
        NodeList eyeshadowDepth = effect.getElementsByTagName("feather_strength");
        NodeList eyeshadowMode = effect.getElementsByTagName("inner_ratio");
        NodeList coloredMaskIndex = effect.getElementsByTagName("colored_mask_index");
        NodeList eyelashMode = effect.getElementsByTagName("position");
        NodeList foundationMode = effect.getElementsByTagName("foundation_intensity_mode");
        // Each tag value comes from the first matching descendant only; a missing tag gives null
        // for guid-like values and an empty string for the numeric ones.
        String effectPatternGuid = patternGuid.getLength() > 0 ? patternGuid.item(0).getTextContent().trim() : null;
        String paletteGuid = paletteGuids.getLength() > 0 ? paletteGuids.item(0).getTextContent().trim() : null;
        String effectTypeStr = effectType.getLength() > 0 ? effectType.item(0).getTextContent().trim() : null;
        String globalIntensityStr = globalIntensity.getLength() > 0 ? globalIntensity.item(0).getTextContent().trim() : "";
        String coloredMaskIndexStr = coloredMaskIndex.getLength() > 0 ? coloredMaskIndex.item(0).getTextContent().trim() : "";
        String eyelashModeStr = eyelashMode.getLength() > 0 ? eyelashMode.item(0).getTextContent().trim() : "";
        String patternIntensityStr = patternIntensity.getLength() > 0 ? patternIntensity.item(0).getTextContent().trim() : "";
        String patternHiddenIntensityStr = patternHiddenIntensity.getLength() > 0 ? patternHiddenIntensity.item(0).getTextContent().trim() : "";
        String radiusStr = radius.getLength() > 0 ? radius.item(0).getTextContent().trim() : "";
        String foundationModeStr = foundationMode.getLength() > 0 ? foundationMode.item(0).getTextContent().trim() : "";
        if (!(isShimmers.getLength() == 0 || isShimmers.getLength() <= colors.getLength())) {
            Log.debug("TemplateParser", "parse() warning. colorCount(" + 0 + ") != isShimmerCount(" + isShimmers.getLength() + ") (presetGUID=" + presetGuid + ")");
        }
        boolean newAdd;
        int colorCount;
        String colorCountStr;
        // An effect without color elements gets no color count and does not add a palette unless
        // level colors follow.
        if (colors.getLength() > 0) {
            colorCount = colors.getLength();
            colorCountStr = String.valueOf(colorCount);
            NodeList engineColorsList = effect.getElementsByTagName("engine_color");
            String colorCodes = null;
            for (int k = 0; k < colors.getLength(); k++) {
                // Intensities match colors by position and default to -1; a non-numeric entry
                // throws and ends the parse.
                int intensity = colorIntensities.getLength() > k ? Integer.parseInt(colorIntensities.item(k).getTextContent().trim()) : -1;
                boolean isShimmer = TemplateUtils.isShimmerAt(isShimmers, k);
                int shimmerIntensity = getShimmerIntensity(shimmerIntensities, k);
                String engineColorText;
                if (engineColorsList.getLength() > k) {
                    engineColorText = engineColorsList.item(k).getTextContent();
                } else {
                    engineColorText = "";
                }
                // An empty engine_color entry falls back to getEngineColor, which returns a
                // non-empty value only for wig effects found among known palettes.
                String engineColor = engineColorText.isEmpty() ? getEngineColor(paletteGuid, effectTypeStr, k) : engineColorText;
                TemplateColor colorItem = buildColorItem(templateId, colors.item(k), intensity, isShimmer, shimmerIntensity, -1, effectTypeStr, engineColor, null, this.defaultId, this.sourceType.name());
                colorCodes = colorCodes == null ? colorItem.getColorCode() : colorCodes + "," + colorItem.getColorCode();
                // Because the guid is replaced while looping, the last color with a non-empty guid
                // decides the palette; the getEngineColor lookup for later colors also uses the
                // replaced value.
                paletteGuid = !colorItem.getGuid().isEmpty() ? colorItem.getGuid() : paletteGuid;
                this.data.paletteColors.add(colorItem);
            }
            // The palette is new only if this run has no palette with that guid and isValidPalette
            // rejects it; a null guid finds no template here.
            newAdd = !hasTemplate(paletteGuid) && !TemplateUtils.isValidPalette(paletteGuid);
        } else {
            colorCount = 0;
            colorCountStr = null;
            newAdd = false;
        }
        // Level colors replace the color count and recompute newAdd; they go into data.colors
        // rather than paletteColors.
        if (levelColors.getLength() > 0) {
            colorCount = levelColors.getLength();
            colorCountStr = String.valueOf(colorCount);
            for (int k = 0; k < levelColors.getLength(); k++) {
                TemplateColor colorItem2 = buildLevelColorItem(templateId, colorIntensities.getLength() > k ? Integer.parseInt(colorIntensities.item(k).getTextContent().trim()) : -1, levelColors.item(k), effectTypeStr);
                if (!colorItem2.getGuid().isEmpty()) {
                    paletteGuid = colorItem2.getGuid();
                }
                this.data.colors.add(colorItem2);
            }
            newAdd = !hasTemplate(paletteGuid) && !TemplateUtils.isValidPalette(paletteGuid);
        }
        String styleGuid;
        // A style is created only when both feather_strength and inner_ratio are present, and it
        // is attached to the palette guid, or to the color set id when there is none.
        if (eyeshadowDepth.getLength() > 0 && eyeshadowMode.getLength() > 0) {
            styleGuid = TemplateUtils.newGuid();
            String featherStrengthStr = eyeshadowDepth.item(0).getTextContent().trim();
            String innerRatioStr = eyeshadowMode.item(0).getTextContent().trim();
            this.data.styles.add(new StyleItem(styleGuid, "", innerRatioStr, featherStrengthStr, "", "", ""));
            this.data.styleGuids.add(new ColorSetStyle(paletteGuid != null ? paletteGuid : templateId, styleGuid, TemplateConsts.parseIntOrDefault(innerRatioStr), TemplateConsts.parseIntOrDefault(featherStrengthStr), TemplateConsts.parseIntOrDefault("100")));
        } else {
            styleGuid = null;
        }
        // When no palette guid was found, the color set id doubles as the palette guid, so the
        // effect below still points at a palette.
        if (newAdd) {
            if (paletteGuid != null) {
                this.data.palettes.add(new Palette(paletteGuid, templateId, colorCount, extractNameToJson(effectName).toString(), "", this.sourceType.name(), version, 0, this.sourceType == SourceType.DOWNLOAD, "", effectTypeStr, "", ""));
            } else {
                this.data.palettes.add(new Palette(templateId, templateId, colorCount, extractNameToJson(effectName).toString(), "", this.sourceType.name(), version, 0, this.sourceType == SourceType.DOWNLOAD, "", effectTypeStr, "", ""));
                paletteGuid = templateId;
            }
            // New palettes start with an empty pattern list.
            this.data.patternPalettes.put(paletteGuid, new ArrayList());
        }
        // Intensity, hidden intensity and radius strings are converted with
        // TemplateConsts.parseIntOrDefault and serialized to JSON as the effect's intensity.
        TemplateEffect.EffectParams effectParams = new TemplateEffect.EffectParams.EffectParamsBuilder().setIntensity(TemplateConsts.parseIntOrDefault(patternIntensityStr)).setHiddenIntensity(TemplateConsts.parseIntOrDefault(patternHiddenIntensityStr)).setRadius(TemplateConsts.parseIntOrDefault(radiusStr)).build();
        // The palette config records the final palette guid, so it follows the same replacement
        // and fallback rules as above.
        TemplateEffect.PaletteConfig paletteConfig = new TemplateEffect.PaletteConfig.PaletteConfigBuilder().setPaletteGuid(paletteGuid).setVersion(version).setGlobalIntensity(TemplateConsts.parseIntOrDefault(globalIntensityStr)).setColoredMaskIndex(TemplateConsts.parseIntOrDefault(coloredMaskIndexStr)).setPosition(eyelashModeStr).setFoundationIntensityMode(foundationModeStr).build();
        // The effect is always added, even when it has no colors, with the style guid in ext1, or
        // null when there is no style.
        this.data.effects.add(new TemplateEffect.TemplateEffectBuilder(effectTemplateId, presetGuid, effectPatternGuid, effectTypeStr).setColorSet(templateId, colorCountStr).setIntensity(effectParams.toJson().toString()).setListOrder(tmpOrder).setExtraData(paletteConfig.toJson().toString()).setExt1(styleGuid).build());
    }

    /**
     * Each preset becomes a look. Its effects are parsed in document order, and every
     * look_category adds a category row plus one localized name per locale.
     */
    private void parsePresets(NodeList presets, float version) {
        int j = 0;
        while (j < presets.getLength()) {
            Element preset = (Element) presets.item(j);
            NodeList effects = preset.getElementsByTagName("effect");
            NodeList effectName = preset.getElementsByTagName("name");
            NodeList lookCategory = preset.getElementsByTagName("look_category");
            NodeList description = preset.getElementsByTagName("description");
            String presetGuid = preset.getAttribute("guid");
            // The thumbnail URL is rewritten for pre-5.0 templates before it is resolved against
            // the base folder.
            String presetThumbnail = fixThumbnailUrl(preset.getAttribute("thumbnail"), Float.valueOf(version));
            String presetPreviewImage = preset.getAttribute("preview_image");
            String presetSupportedMode = preset.getAttribute("supported_mode");
            String presetLookType = preset.getAttribute("look_type");
            String logName = extractNameToJson(effectName).toString();
            String extractDescriptionToJson = extractDescriptionToJson(description).toString();
            for (int categoryIndex = 0; categoryIndex < lookCategory.getLength(); categoryIndex++) {
                Map<LocaleEnum, String> names = extractLocalizedNames(lookCategory.item(categoryIndex));
                for (LocaleEnum key : names.keySet()) {
                    // Each row pairs a locale with the default-locale text and that locale's text,
                    // so missing translations are stored as empty strings.
                    this.data.localizedNames.add(new LocalizedName(key.name(), names.get(LocaleEnum.def), names.get(key)));
                }
                // The category is named by its default-locale text, which may be empty when no def
                // child exists.
                this.data.lookCategories.add(new LookCategory(presetGuid, presetLookType, names.get(LocaleEnum.def), null, null, null, null));
            }
            for (int i = 0; i < effects.getLength(); i++) {
                parsePresetStyle((Element) effects.item(i), presetGuid, version, i);
            }
            // An empty supported_mode becomes EDIT; otherwise it is upper-cased with
            // Locale.ENGLISH so that the result does not depend on the device locale.
            presetSupportedMode = presetSupportedMode.isEmpty() ? SupportMode.EDIT.name() : presetSupportedMode.toUpperCase(Locale.ENGLISH);
            // The thumbnail and preview paths are resolved even when empty, which yields the base
            // folder path.
            this.data.looks.add(new LookBuilder(presetGuid).version(version).name(logName).description(extractDescriptionToJson).thumbnail(resolvePath(this.basePath, presetThumbnail)).previewImage(resolvePath(this.basePath, presetPreviewImage)).sourceType(this.sourceType.name()).supportedMode(presetSupportedMode).downloaded(this.sourceType == SourceType.DOWNLOAD).extra("").build());
            j++;
        }
    }

    /**
     * Every Translation element adds one LocalizedName per locale, keyed by its default-locale
     * text, with an empty string for each locale it does not contain.
     */
    private void parseTranslations(NodeList translations) {
        for (int i = 0; i < translations.getLength(); i++) {
            Map<LocaleEnum, String> names = extractLocalizedNames(translations.item(i));
            for (LocaleEnum key : names.keySet()) {
                this.data.localizedNames.add(new LocalizedName(key.name(), names.get(LocaleEnum.def), names.get(key)));
            }
        }
    }

    /**
     * Builds a color row from an element's text and guid attribute; shimmer flag, shimmer
     * intensity, shine intensity, engine color code and color mode are packed into the serialized
     * extra, with -1 standing for values that are absent.
     */
    protected static TemplateColor buildColorItem(String paletteGuid, Node color, int intensity, boolean isShimmer, int ishimmerIntensity, int shineIntensity, String hairDyeType, String engineColor, String colorMode, String defaultId, String sourceTypeName) {
        Element colorEle = (Element) color;
        String guid = colorEle.getAttribute("guid");
        String recipeCode = YMKPrimitiveData.ColorInfo.Extra.engineColorCode(engineColor);
        String extra = YMKPrimitiveData.ColorInfo.Extra.create("", "", String.valueOf(isShimmer), String.valueOf(ishimmerIntensity), recipeCode, String.valueOf(shineIntensity), colorMode).toString();
        // The guid attribute is stored as the reference guid; callers treat an empty one as "no
        // own guid" and fall back to the color set id.
        return new TemplateColor(paletteGuid, hairDyeType, TemplateUtils.toColorHex(colorEle.getTextContent().trim()), String.valueOf(intensity), sourceTypeName, extra, guid, "");
    }

    /**
     * Builds a color row from a combined level string; any length other than 12 yields a black
     * color with the default extra and no reference guid.
     */
    private TemplateColor buildLevelColorItem(String paletteGuid, int intensity, Node colorRef, String hairDyeType) {
        Element levelColorEle = (Element) colorRef;
        String combinedColorStr = levelColorEle.getTextContent().trim();
        // Expected layout: two hex level bytes followed by a six digit hex color
        if (combinedColorStr.length() != 12) {
            return new TemplateColor(paletteGuid, hairDyeType, "000000", String.valueOf(intensity), this.sourceType.name(), this.defaultId, "", "");
        }
        String referenceGuid = levelColorEle.getAttribute("guid");
        // The color starts at index 6, and the two level values come from the first four
        // characters; e.g. 1A2B00FF8800 gives hair 0x1A = 26, eye 0x2B = 43 and color FF8800.
        // Non-hex level characters make parseInt throw.
        String colorHex = combinedColorStr.substring(6).toUpperCase(Locale.getDefault());
        int hair = Integer.parseInt(combinedColorStr.substring(0, 2), 16);
        int eye = Integer.parseInt(combinedColorStr.substring(2, 4), 16);
        return new TemplateColor(paletteGuid, hairDyeType, colorHex, String.valueOf(intensity), this.sourceType.name(), YMKPrimitiveData.ColorInfo.Extra.fromLevels(hair, eye, false, 0, "", 0, "").toString(), referenceGuid, "");
    }

    /**
     * Only wig effects are looked up; others get an empty string. The palette is searched first in
     * this run's data, then in the database, and the color at the given index supplies
     * engine_color from its extra JSON.
     */
    private String getEngineColor(String guid, String type, int index) {
        if (!"wig".equals(type)) {
            return "";
        }
        List<TemplateColor> colors = Collections.emptyList();
        Palette template = findTemplate(guid);
        if (template != null) {
            colors = getColorsByGuid(template.getColorSetGuid());
        } else {
            Palette paletteInfo = PaletteInfoDao.getById(Database.get(), guid);
            if (paletteInfo != null) {
                colors = ColorDao.getColors(Database.get(), paletteInfo.getColorSetGuid());
            }
        }
        // An index past the end leaves color null, so an empty string is parsed, the JSON
        // constructor fails, and the catch below returns an empty string.
        TemplateColor color = colors.size() > index ? colors.get(index) : null;
        try {
            return new JSONObject(color != null ? color.getExtra() : "").optString("engine_color");
        } catch (Throwable ex) {
            Log.error("TemplateParser", ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Linear scan of palettes added so far in this run; the first palette with an equal guid wins,
     * and a null guid throws because equals is called on it.
     */
    private Palette findTemplate(String guid) {
        for (Palette template : this.target.data.palettes) {
            if (template.getGuid().equals(guid)) {
                return template;
            }
        }
        return null;
    }

    /**
     * Collects palette colors whose color set id matches, in insertion order, which gives the
     * index order used by getEngineColor.
     */
    private List<TemplateColor> getColorsByGuid(String paletteGuid) {
        List<TemplateColor> colors = new ArrayList();
        for (TemplateColor color : this.target.data.paletteColors) {
            if (color.getColorSetId().equals(paletteGuid)) {
                colors.add(color);
            }
        }
        return colors;
    }

    private boolean hasTemplate(String guid) {
        return findTemplate(guid) != null;
    }

    /**
     * Empty attributes stay empty instead of resolving to the bare base folder.
     */
    private String prefixPath(String obbPath) {
        return !TextUtils.isEmpty(obbPath) ? resolvePath(this.basePath, obbPath) : "";
    }

    /**
     * Joins base and relative path by concatenation, then returns the join only if its canonical
     * form is the base folder or lies inside it; e.g. base /t/ with a.png gives /t/a.png, while
     * ../x.png resolves to /x.png and gives an empty string. An IOException while canonicalizing
     * also gives an empty string.
     */
    private static String resolvePath(String base, String relativePath) {
        String path = base + relativePath;
        try {
            String root = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            if (target.equals(root) || target.startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            Log.error("TemplateParser", "resolvePath() fail. exception=" + e.getMessage(), e);
        }
        return "";
    }

    /**
     * Starts from the default LookName JSON and, when a name element exists, sets every locale key
     * to the text of its first matching child or to an empty string. A failure for one locale is
     * logged and the other locales are still filled.
     */
    private static JSONObject extractNameToJson(NodeList nameNodeList) {
        LocaleEnum[] locales = LocaleEnum.values();
        JSONObject nameJS = new PanelDataCenter.LookName().toJson();
        if (nameNodeList.getLength() > 0) {
            Element element = (Element) nameNodeList.item(0);
            for (LocaleEnum locale : locales) {
                try {
                    NodeList nameE = element.getElementsByTagName(locale.name());
                    if (nameE.getLength() > 0) {
                        nameJS.put(locale.name(), nameE.item(0).getTextContent().trim());
                    } else {
                        nameJS.put(locale.name(), "");
                    }
                } catch (Throwable th) {
                    Log.error("TemplateParser", "[extractLookNameToJSON] error occur on assign a name to JSON from a field: " + locale.name() + ", exception: " + th.getMessage(), th);
                }
            }
        }
        return nameJS;
    }

    /**
     * Same scheme as extractNameToJson but starting from the default LookDescription JSON; without
     * a description element the default is returned unchanged.
     */
    private static JSONObject extractDescriptionToJson(NodeList descriptionNodeList) {
        LocaleEnum[] locales = LocaleEnum.values();
        JSONObject descriptionJS = new PanelDataCenter.LookDescription().toJson();
        if (descriptionNodeList.getLength() > 0) {
            Element element = (Element) descriptionNodeList.item(0);
            for (LocaleEnum locale : locales) {
                try {
                    NodeList descriptionLE = element.getElementsByTagName(locale.name());
                    descriptionJS.put(locale.name(), descriptionLE.getLength() > 0 ? descriptionLE.item(0).getTextContent().trim() : "");
                } catch (Throwable th) {
                    Log.error("TemplateParser", "[extractDescriptionToJSON] error occur on assign a description to JSON from a field: " + locale.name() + ", exception: " + th.getMessage(), th);
                }
            }
        }
        return descriptionJS;
    }

    /**
     * Returns an entry for every locale, an empty string when the element has no child of that
     * name; the EnumMap yields the entries in enum order.
     */
    private static Map<LocaleEnum, String> extractLocalizedNames(Node nameE) {
        LocaleEnum[] locales = LocaleEnum.values();
        Map<LocaleEnum, String> names = new EnumMap(LocaleEnum.class);
        Element element = (Element) nameE;
        for (LocaleEnum locale : locales) {
            NodeList curName = element.getElementsByTagName(locale.name());
            if (curName.getLength() > 0) {
                names.put(locale, curName.item(0).getTextContent().trim());
            } else {
                names.put(locale, "");
            }
        }
        return names;
    }

    /**
     * Returns -1 for null, empty, non-numeric or out-of-range input, because every Throwable is
     * swallowed.
     */
    private int parseIntOrDefault(String str) {
        int value = -1;
        try {
            value = Integer.parseInt(str);
        } catch (Throwable th) {
        }
        return value;
    }
}
