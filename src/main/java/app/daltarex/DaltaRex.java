/*
 * Keeps process-wide static state for the module: the session id, the signed-in account, a lazily
 * built context wrapper and a lazily built PreferencesStore named BeautyCircle that other classes
 * use for settings. It also builds per-module directories, one under the app cache directory and
 * one under external storage, and creates them on first request. Nothing is set up eagerly. Each
 * getter creates or checks its own field, and getAccount is the only one that fails when its value
 * was never supplied.
 */
package app.daltarex;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.text.TextUtils;

import com.renvivel.model.network.account.Account;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.PreferencesStore;

import java.io.File;

import ycl.livecore.model.network.NetworkManager;

public final class DaltaRex {

    private static String sessionId;
    private static ContextWrapper appContext;
    private static PreferencesStore logger;
    private static Account account;

    public static void setAccount(Account account) {
        DaltaRex.account = account;
    }

    public static void setSessionId(String sessionId) {
        DaltaRex.sessionId = sessionId;
        // This runs on every assignment, including a repeated or null id, so the reset is never
        // skipped when nothing changed.
        NetworkManager.reset();
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static Context getContext() {
        if (appContext == null) {
            // The wrapper is created once around AppContext's context, and callers get its
            // application context rather than the wrapper itself.
            appContext = new ContextWrapper(AppContext.getContext());
        }
        return appContext.getApplicationContext();
    }

    public static Account getAccount() {
        if (account == null) {
            // Thrown until setAccount has supplied a non-null account; setting null later makes
            // this throw again.
            throw new IllegalStateException("DaltaRex.init() must be called first.");
        }
        return account;
    }

    public static PreferencesStore getLogger() {
        if (logger == null) {
            logger = new PreferencesStore("BeautyCircle");
        }
        return logger;
    }

    public static synchronized String getCacheSubdir(String prefix) {
        String cachePath = null;
        // appContext is assigned only in getContext(), so the cache directory is obtained through
        // it.
        File cacheDir = getContext().getCacheDir();
        if (cacheDir != null) {
            // create sub dir of temp cache directory for this module
            String path = cacheDir.getAbsolutePath() + File.separator + prefix;
            File cacheSubdir;
            try {
                cacheSubdir = new File(path);
            } catch (IllegalArgumentException e) {
                Log.error("DaltaRex", "", e);
                // Returns null here, the same as when the cache directory is unavailable.
                return cachePath;
            }
            if (!cacheSubdir.exists()) {
                cacheSubdir.mkdirs();
            }
            cachePath = cacheSubdir.getAbsolutePath();
        }
        return cachePath;
    }

    private static String getExternalSubdir(String prefix) {
        String path;
        try {
            // For the prefix LOG the path is the external storage directory, then DaltaRex, then
            // LOG, joined by the platform separator.
            StringBuilder builder = new StringBuilder()
                    .append(Environment.getExternalStorageDirectory())
                    .append(File.separator)
                    .append("DaltaRex")
                    .append(File.separator)
                    .append(TextUtils.isEmpty(prefix) ? "" : prefix);
            path = builder.toString();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string, never null. An empty prefix gives the DaltaRex
            // root path ending in a separator.
            path = "";
        }
        return path;
    }

    public static String getLogDir() {
        return getExternalSubdir("LOG");
    }
}
