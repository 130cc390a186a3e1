/*
 * Collects device facts and sends them as a single "DeviceInfo" analytics event, and serves cached
 * screen size and total memory. Total RAM is parsed from the first line of /proc/meminfo and kept
 * in a static field once parsed. It is also sorted into a MemoryGroup label for the event. Screen
 * width, height and density are loaded together from the default display into static fields, with
 * zero marking a value not yet loaded.
 */
package com.pf.common.android;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.common.collect.Range;
import com.pf.common.AppContext;
import com.pf.common.utility.CapacityUnit;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceUtils {
    private static String tag = "DeviceUtils";

    private static int screenWidth;
    private static int screenHeight;
    private static float density;

    private static Integer cachedTotalMemoryKb = null;

    /**
     * Builds the event from the Play services version, Play Store presence, RAM group, heap limit
     * in megabytes, locale and Chrome version, and returns the Play services version name ("N/A"
     * if it cannot be read). The event is sent only in non-debug builds, and the Chrome version is
     * left out when empty.
     */
    public static String reportDeviceInfo(boolean isPlayServiceSupported) {
        String play_service_version_name = PackageUtils.getPlayServicesVersion();
        String play_service_version = PackageUtils.getMainVersion(play_service_version_name);

        CustomEvent customEvent = new CustomEvent("DeviceInfo");
        customEvent.putCustomAttribute("play_service_version_name", play_service_version_name);
        customEvent.putCustomAttribute("play_service_ver", play_service_version);
        customEvent.putCustomAttribute("play_service_enable", Boolean.toString(isPlayServiceSupported));

        customEvent.putCustomAttribute("play_store_install", Boolean.toString(PackageUtils.isPackageEnabled(AppContext.getContext(), "com.android.vending")));
        customEvent.putCustomAttribute("device_ram_info", getMemoryGroup());

        customEvent.putCustomAttribute("jvm_max_memory", String.valueOf(CapacityUnit.BYTES.toMegabytes(getMaxMemory())));

        putLocaleAttribute(customEvent, "country", Locale.getDefault().getCountry());
        putLocaleAttribute(customEvent, "language", Locale.getDefault().getLanguage());

        String chromeVer = PackageUtils.getChromeVersion();
        if (!TextUtils.isEmpty(chromeVer)) {
            customEvent.putCustomAttribute("chrome_ver", chromeVer);
        }

        if (!AppContext.isDebugBuild()) {
            Answers.getInstance().logCustom(customEvent);
        }

        return play_service_version_name;
    }

    private static void putLocaleAttribute(CustomEvent customEvent, String attr, String code) {
        if (TextUtils.isEmpty(code)) {
            customEvent.putCustomAttribute(attr, "none");
            return;
        }
        // Two-letter ISO codes are reported. An empty code is sent as "none", and codes of any
        // other length are not sent.
        if (code.length() == 2) {
            customEvent.putCustomAttribute(attr, code);
        }
    }

    @Deprecated
    public static Integer getTotalMemoryKb() {
        if (cachedTotalMemoryKb != null) {
            return cachedTotalMemoryKb;
        }

        try {
            // Only the first line is read, and it must look like "MemTotal:   3809156 kB", which
            // gives 3809156. Without a match nothing is cached, so the next call reads the file
            // again.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            Pattern p = Pattern.compile("^MemTotal:\\s+(\\d+)\\s+kB$");
            Matcher m = p.matcher(load);

            reader.close();

            if (m == null || (m.find() && m.groupCount() >= 1)) {
                cachedTotalMemoryKb = Integer.parseInt(m.group(1));
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return cachedTotalMemoryKb;
    }

    /**
     * Bands of total RAM in kB; for example GROUP_2 covers 614400 up to but not including 819200.
     * The five ranges meet end to end and cover every int, so each value falls in exactly one
     * group: 1500000 kB lands in GROUP_4 (1126400 to 2150400).
     */
    private enum MemoryGroup {
        GROUP_1(Range.lessThan(600 * 1024)),
        GROUP_2(Range.closedOpen(600 * 1024, 800 * 1024)),
        GROUP_3(Range.closedOpen(800 * 1024, 1100 * 1024)),
        GROUP_4(Range.closedOpen(1100 * 1024, 2100 * 1024)),

        GROUP_5(Range.atLeast(2100 * 1024));

        private final Range range;

        MemoryGroup(Range range) {
            this.range = range;
        }

        boolean contains(int value) {
            return range.contains(value);
        }
    }

    /**
     * Returns the matching enum name, such as "GROUP_4", or a fixed message when total memory
     * could not be read.
     */
    private static String getMemoryGroup() {
        String result = "";

        Integer totalMemory = getTotalMemoryKb();
        if (totalMemory == null) {
            return "Can't collect device memory info";
        }

        for (MemoryGroup memoryGroup : MemoryGroup.values()) {
            if (memoryGroup.contains(totalMemory)) {
                result = memoryGroup.toString();
                break;
            }
        }

        return result;
    }

    /**
     * Overwrites all three static fields at once. Callers load only while a value is still zero,
     * so later size changes are not picked up.
     */
    private static void loadDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    /**
     * Reports height first: height 1920 and width 1080 give "1920x1080". Returns null if either
     * dimension is still zero after loading.
     */
    public static String getScreenResolution() {
        if (screenWidth == 0 || screenHeight == 0) {
            loadDisplayMetrics();
        }

        String result = null;
        if (screenWidth > 0 && screenHeight > 0) {
            result = String.valueOf(screenHeight) + "x" + String.valueOf(screenWidth);
        }
        return result;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            loadDisplayMetrics();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            loadDisplayMetrics();
        }
        return screenHeight;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Reads the Settings.Secure ANDROID_ID value through the given context's content resolver.
     */
    public static String getAndroidId(Context c) {
        String androidId = Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId;
    }
}
