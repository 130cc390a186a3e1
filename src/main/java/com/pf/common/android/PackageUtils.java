/*
 * Wraps PackageManager queries and activity launches: finding activities by intent filter,
 * checking whether packages are installed and enabled, reading version codes and names, opening a
 * store page with a web fallback, and launching apps. It also maps the running app's package name
 * to a short brand code, cached in a static field after the first call, which the isXxx checks
 * test by substring. Version lookups and install checks go through AppContext's context, while the
 * resolve and launch helpers use the PackageManager or Context passed in.
 */
package com.pf.common.android;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.pf.common.AppContext;
import com.pf.common.R;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.Log;

import java.util.List;

/*
 * when you pass a Context instance to PackageUtils,
 * please make sure that you won't hold its reference longer than its life time
 */

public final class PackageUtils {
    public static String tag = "PackageUtils";
    /**
     * Brand code computed by getBrandCode on its first call; it is null until then and is never
     * reset.
     */
    private static String brandCache = null;

    /**
     * @param pm          the package manager to query
     * @param packageName the package the Activity must belong to
     * @param action      the Intent action to match
     * @param category    Example: Intent.CATEGORY_LAUNCHER
     * @return an ActivityInfo represents the Activity, or null if none matches.
     */
    public static ActivityInfo resolveActivity(@NonNull PackageManager pm, @NonNull String packageName, String action, String category) {
        // Same as resolveActivityWithType with no MIME type, so only action and category decide
        // the match.
        return resolveActivityWithType(pm, packageName, action, category, null);
    }

    /**
     * @param pm          the package manager to query
     * @param packageName the package the Activity must belong to
     * @param action      the Intent action to match
     * @param category    Example: Intent.CATEGORY_LAUNCHER
     * @param type        Example: "image/*"
     * @return an ActivityInfo represents the Activity, or null if none matches.
     */
    public static ActivityInfo resolveActivityWithType(
        @NonNull PackageManager pm,
        @NonNull String packageName,
        String action,
        String category,
        String type) {
        ActivityInfo activityInfo = null;

        // Both required arguments are checked up front, so a null fails fast with a named message
        // instead of failing inside the query.
        pm = Preconditions.checkNotNull(pm, "packageManager can't be null");
        packageName = Preconditions.checkNotNull(packageName, "packageName can't be null");

        // A null action gives an Intent with no action, so the query is driven by the category
        // alone.
        Intent intent = (action == null) ? new Intent() : new Intent(action);

        intent.addCategory(category);
        if (type != null) {
            intent.setType(type);
        }

        // GET_RESOLVED_FILTER makes each ResolveInfo carry the IntentFilter that matched, which
        // the loop needs; a result without one is skipped.
        List<ResolveInfo> infos = pm.queryIntentActivities(
            intent,
            PackageManager.GET_RESOLVED_FILTER);

        // Returns the first activity in query order whose filter declares both the action and the
        // category and whose package name equals packageName exactly.
        for (ResolveInfo info : infos) {
            ActivityInfo activity = info.activityInfo;
            IntentFilter filter = info.filter;
            if (filter != null &&
                filter.hasAction(action) &&
                filter.hasCategory(category)) {
                if (activity.packageName.equals(packageName)) {
                    activityInfo = activity;
                    break;
                }
            }
        }

        return activityInfo;
    }


    /**
     * Like resolveActivityWithType, but matches any package whose name contains packageNamePart.
     * Any exception from the query or the loop is logged and yields null instead of propagating.
     */
    public static ActivityInfo findPackage(
        @NonNull PackageManager pm,
        @NonNull CharSequence packageNamePart,
        String action,
        String category,
        String type) {
        ActivityInfo activityInfo = null;

        pm = Preconditions.checkNotNull(pm, "packageManager can't be null");
        packageNamePart = Preconditions.checkNotNull(packageNamePart, "packageNamePart can't be null");

        Intent intent = (action == null) ? new Intent() : new Intent(action);

        intent.addCategory(category);
        if (type != null) {
            intent.setType(type);
        }

        try {
            List<ResolveInfo> infos = pm.queryIntentActivities(
                intent,
                PackageManager.GET_RESOLVED_FILTER);

            for (ResolveInfo info : infos) {
                ActivityInfo activity = info.activityInfo;
                IntentFilter filter = info.filter;
                if (filter != null &&
                    filter.hasAction(action) &&
                    filter.hasCategory(category)) {
                    String packageName = activity.packageName;
                    // Each filter-matching package is logged before the substring test, so the
                    // debug log lists the candidates up to the match.
                    Log.debug(tag, "PackageUtils.findPackage()" + packageName);
                    // Substring match, e.g. "youcammakeup" matches both
                    // "com.torletro.youcammakeup" and "com.torletro.youcammakeupbeta". Whichever
                    // comes first in query order wins.
                    if (packageName.contains(packageNamePart)) {
                        activityInfo = activity;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.error(tag, "findPackage", ex);
        }

        return activityInfo;
    }


    /**
     * Returns false for a null context or name, and for a package that is not installed, because
     * getPackageInfo throws NameNotFoundException first. Otherwise it reports
     * ApplicationInfo.enabled, so an installed but disabled package also gives false.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean isPackageEnabled = false;
        if (context == null || packageName == null) {
            return isPackageEnabled;
        }

        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            isPackageEnabled = app.enabled;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return isPackageEnabled;
    }


    /**
     * Starts the store page without new-task flags, so with a non-Activity context startActivity
     * fails and the call returns false.
     */
    public static boolean openMarket(Context context, String packageName, String campaignPagePathFragment, String campaignNameFragment) {
        return openMarketOrWeb(context, packageName, campaignPagePathFragment, campaignNameFragment, false);
    }

    /**
     * Returns true only if an activity was started: either the store page or, when no app handles
     * the market URI, a web page for one of the package names listed below. With useNewTask the
     * intent gets NEW_TASK and CLEAR_TASK.
     */
    public static boolean openMarketOrWeb(Context context, String packageName, String campaignPagePathFragment, String campaignNameFragment, boolean useNewTask) {
        boolean success = false;

        if (context == null) {
            return success;
        }

        // The store URI carries the package as "id" and a referrer string built from utm_source
        // and utm_campaign; source "Home" and campaign "Banner" give
        // "utm_source=Home&utm_campaign=Banner".
        FetchRequest fr = new FetchRequest("market://details");
        fr.addParameter("id", packageName);
        fr.addParameter("referrer", "utm_source=" + campaignPagePathFragment + "&utm_campaign=" + campaignNameFragment);

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fr.buildUrl()));
        if (useNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        try {

            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Only ActivityNotFoundException leads to the web fallback; any other failure of the
            // first start returns false below.
            String link;

            if ("com.renvivel.beautycircle".equals(packageName)) {
                FetchRequest fetchRequest = new FetchRequest("http://www.vendor.example/bcapp");
                // This fallback link carries the referrer only when the page fragment is "BCPost".
                if ("BCPost".equals(campaignPagePathFragment)) {
                    fetchRequest.addParameter("referrer", "utm_source=" + campaignPagePathFragment + "&utm_campaign=" + campaignNameFragment);
                }
                link = fetchRequest.buildUrl();
            } else if ("com.torletro.youcammakeup".equals(packageName)) {
                link = "http://www.vendor.example/ymkapp";
            } else if ("com.torletro.youperfect".equals(packageName)) {
                link = "http://www.vendor.example/ycpapp";
            } else if ("com.renvivel.ycn".equals(packageName)) {
                link = "http://www.vendor.example/ycnapp";
            } else if ("com.renvivel.beautycircle".equals(packageName)) {
                link = "http://www.vendor.example/bcapp";
            } else if ("com.renvivel.ycv".equals(packageName)) {
                link = "http://www.vendor.example/ycvapp";
            } else {
                // Packages without a known web page give up here with false.
                return success;
            }
            try {
                FetchRequest webRequest = new FetchRequest(link);
                // The fallback page also receives the package as its "id" parameter.
                webRequest.addParameter("id", packageName);
                // The web page opens with the same task flags as the store would have.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(webRequest.buildUrl())).setFlags(intent.getFlags()));
            } catch (Exception e) {
                return success;
            }
        } catch (Exception ex) {
            return success;
        }

        success = true;
        return success;
    }


    /**
     * Returns false for a null context, or when the package has no launch intent; that case is
     * turned into NameNotFoundException to share the failure path.
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean success = false;
        if (context == null) {
            return success;
        }

        PackageManager pm = context.getPackageManager();
        try {
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            success = true;
        } catch (PackageManager.NameNotFoundException ex) {
            return success;
        }

        return success;
    }

    /**
     * True when the running app's own package name contains "beta" anywhere.
     */
    public static boolean isBetaBuild(Context context) {
        final String packageName = context.getPackageName();
        return packageName.contains("beta");
    }


    /**
     * Ignores the context argument and hands off to getVersionCodeOf, which uses the application
     * context.
     */
    @Deprecated
    public static int getVersionCode(Context context, String packageName) {
        return getVersionCodeOf(packageName);
    }

    /**
     * Returns the installed package's versionCode, or 0 when it is not installed.
     */
    public static int getVersionCodeOf(String packageName) {
        int versionCode = 0;
        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {

        }
        return versionCode;
    }

    /**
     * Returns the cached value once it is set, so the package name is examined only on the first
     * call.
     */
    public static String getBrandCode() {
        if (brandCache != null) {
            return brandCache;
        }

        String packageName = AppContext.getContext().getPackageName();
        // Substring tests in this order, first match wins, e.g. "com.renvivel.beautycirclebeta"
        // gives "YBC". Unknown packages cache their own package name.
        if (packageName.contains("com.torletro.youperfect")) {
            brandCache = "YCP";
        } else if (packageName.contains("com.torletro.youcammakeup")) {
            brandCache = "YMK";
        } else if (packageName.contains("com.renvivel.ycn")) {
            brandCache = "YCN";
        } else if (packageName.contains("com.renvivel.beautycircle")) {
            brandCache = "YBC";
        } else if (packageName.contains("com.renvivel.ycl")) {
            brandCache = "YCL";
        } else if (packageName.contains("com.renvivel.ycf")) {
            brandCache = "YCF";
        } else if (packageName.contains("com.renvivel.beautycircle")) {
            brandCache = "YBC";
        } else if (packageName.contains("com.renvivel.amb")) {
            brandCache = "AMB";
        } else if (packageName.contains("com.renvivel.ycv")) {
            brandCache = "YCV";
        } else {
            brandCache = packageName;
        }

        return brandCache;
    }

    /**
     * Tests whether the cached brand code contains the given text, so isBrand("YBC") is true for
     * the code "YBC". For an unrecognised package the code is the package name itself, and the
     * test runs against that.
     */
    public static boolean isBrand(CharSequence packageName) {
        String brandCode = getBrandCode();
        return brandCode != null && brandCode.contains(packageName);
    }

    /**
     * isBeautyCircle and isBrandBeautyCircle test the same code, "YBC".
     */
    public static boolean isBeautyCircle() {
        return isBrand("YBC");
    }

    public static boolean isYouCamMakeup() {
        return isBrand("YMK");
    }

    public static boolean isYouPerfect() {
        return isBrand("YCP");
    }

    public static boolean isBrandBeautyCircle() {
        return isBrand("YBC");
    }

    public static boolean isYcn() {
        return isBrand("YCN");
    }

    public static boolean isYcf() {
        return isBrand("YCF");
    }

    public static boolean isAmb() {
        return isBrand("AMB");
    }

    /**
     * True when either the release package or its "beta" variant is installed and enabled.
     */
    public static boolean isYouCamMakeupInstalled() {
        return ((isPackageEnabled(AppContext.getContext(), "com.torletro.youcammakeup"))
            || (isPackageEnabled(AppContext.getContext(), "com.torletro.youcammakeupbeta")));
    }

    public static boolean isBeautyCircleInstalled() {
        return ((isPackageEnabled(AppContext.getContext(), "com.renvivel.beautycircle"))
            || (isPackageEnabled(AppContext.getContext(), "com.renvivel.beautycirclebeta")));
    }

    /**
     * Maps a lowercase brand name, with or without a "bc" suffix (and "ycs" as well), to its
     * package name. Other names give null, and a null name throws NullPointerException from the
     * String switch.
     */
    @Nullable
    public static String brandToPackage(String brandName) {
        String packageName = null;

        switch (brandName) {
            case "ymk":
            case "ymkbc":
                packageName = "com.torletro.youcammakeup";
                break;
            case "ycp":
            case "ycpbc":
                packageName = "com.torletro.youperfect";
                break;
            case "ycn":
            case "ycnbc":
                packageName = "com.renvivel.ycn";
                break;
            case "ybc":
            case "ycs":
            case "ybcbc":
                packageName = "com.renvivel.beautycircle";
                break;
            case "ycf":
            case "ycfbc":
                packageName = "com.renvivel.ycf";
                break;
            case "amb":
            case "ambbc":
                packageName = "com.renvivel.amb";
                break;
            case "ycv":
            case "ycvbc":
                packageName = "com.renvivel.ycv";
                break;
        }
        return packageName;
    }

    /**
     * Checks whether the one package named here, not any app, has an activity for
     * ACTION_IMAGE_CAPTURE in the default category.
     */
    public static boolean hasImageCaptureApp(PackageManager packageManager) {
        return (resolveActivity(packageManager, "com.torletro.youperfect", MediaStore.ACTION_IMAGE_CAPTURE,
            Intent.CATEGORY_DEFAULT) != null);
    }

    public static String getChromeVersion() {
        return getVersionName("com.android.chrome", "");
    }

    public static String getPlayServicesVersion() {
        return getVersionName("com.google.android.gms", "N/A");
    }

    public static String getWebViewVersion() {
        return getVersionName("com.google.android.webview", "");
    }

    /**
     * Any failure, including a package that is not installed, yields defaultValue; callers pass ""
     * or "N/A" as their own marker for an absent package.
     */
    public static String getVersionName(String packagename, String defaultValue) {
        try {
            return AppContext.getContext().getPackageManager().getPackageInfo(packagename, 0).versionName;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    // Returns the part of the version name before the first space, or "N/A" if there is none.
    public static String getMainVersion(String versionName) {
        String main_Version = "N/A";
        try {
            if (versionName == null) {
                return main_Version;
            }
            // For example, "12.5.21 (040306-123)" becomes "12.5.21".
            if (versionName.contains(" ")) {
                int first = versionName.indexOf(" ");
                main_Version = versionName.substring(0, first);
            }
        } catch (Exception e) {
            Log.error(tag, "getMainVersion", e);
        }

        return main_Version;
    }

    /**
     * Settings for the app's default notification channel: the channel id, the string resource for
     * its visible name, and the NotificationManager importance level. TargetApi marks it for API
     * 26, the level that provides channels and that importance constant.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public enum NotificationChannelConfig {
        DEFAULT("Channel_Default", R.string.pfcommon_notification_channel_name, NotificationManager.IMPORTANCE_DEFAULT);

        public final String id;
        public final int nameResId;
        public final int importance;

        NotificationChannelConfig(String channelId, int nameId, int iMportance) {
            this.id = channelId;
            this.nameResId = nameId;
            this.importance = iMportance;
        }
    }
}
