/*
 * Holds process-wide, lazily created singletons for the media database: a DatabaseHelper, cached
 * readable and writable SQLiteDatabase handles, four DAOs and the develop-setting name. Each
 * getter is static synchronized on the class, so concurrent first calls create only one instance.
 * Both database handles come from the same helper. The class also publishes MediaStore URIs, image
 * extension filters and the lowercase external cache path.
 */
package com.torletro.youcammakeup;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.torletro.youcammakeup.database.AlbumDao;
import com.torletro.youcammakeup.database.DatabaseHelper;
import com.torletro.youcammakeup.database.FileDao;
import com.torletro.youcammakeup.database.ImageDao;
import com.torletro.youcammakeup.database.ThumbnailDao;
import com.torletro.youcammakeup.database.MediaDatabaseAccessor;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;

import java.util.Locale;

public class MediaDbManager {
    private static DatabaseHelper dbHelper;
    private static SQLiteDatabase writableDb;
    private static SQLiteDatabase readableDb;
    private static MediaDatabaseAccessor mediaDbAccessor;
    private static AlbumDao albumDao;
    private static ImageDao imageDao;
    private static ThumbnailDao thumbnailDao;
    private static FileDao fileDao;
    private static String developSettingName;

    public static final Uri EXTERNAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri EXTERNAL_THUMBNAIL_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    public static final String IMAGE_ID_FILTER = String.valueOf(1);
    public static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png"};
    /**
     * Filled once by the static initializer, and an empty array when no external cache directory
     * is available.
     */
    public static String[] EXTERNAL_CACHE_PATHS; // Lower cases

    static {
        // Each link of the path is null-checked, so a missing cache directory yields an empty
        // array instead of throwing. The path is lowercased with the default locale, so
        // "/Storage/Cache" becomes "/storage/cache".
        if ((Globals.getInstance().getExternalCacheDir() != null) && (Globals.getInstance().getExternalCacheDir().getPath() != null) && (Locale.getDefault() != null)) {
            EXTERNAL_CACHE_PATHS = new String[]{Globals.getInstance().getExternalCacheDir().getPath().toLowerCase(Locale.getDefault())};
        } else {
            EXTERNAL_CACHE_PATHS = new String[]{};
        }
    }

    /**
     * Built on first use with Globals.getInstance() as its Context and then shared by both
     * database getters.
     */
    private synchronized static DatabaseHelper getDbHelper() {
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(Globals.getInstance());
        return dbHelper;
    }

    /**
     * The first handle from the helper is cached and returned unchanged on every later call.
     */
    public synchronized static SQLiteDatabase getReadableDb() {
        if (readableDb == null) {
            readableDb = getDbHelper().getReadableDatabase();
        }
        return readableDb;
    }

    public synchronized static SQLiteDatabase getWritableDb() {
        if (writableDb == null) {
            writableDb = getDbHelper().getWritableDatabase();
        }
        return writableDb;
    }

    public synchronized static MediaDatabaseAccessor getMediaDbAccessor() {
        if (mediaDbAccessor == null) {
            mediaDbAccessor = new MediaDatabaseAccessor();
        }
        return mediaDbAccessor;
    }

    public synchronized static AlbumDao getAlbumDao() {
        if (albumDao == null)
            albumDao = new AlbumDao();
        return albumDao;
    }

    public synchronized static ImageDao getImageDao() {
        if (imageDao == null)
            imageDao = new ImageDao();
        return imageDao;
    }

    public synchronized static ThumbnailDao getThumbnailDao() {
        if (thumbnailDao == null)
            thumbnailDao = new ThumbnailDao();
        return thumbnailDao;
    }

    public synchronized static FileDao getFileDao() {
        if (fileDao == null)
            fileDao = new FileDao();
        return fileDao;
    }

    /**
     * DevelopSetting.getDefault() is queried only until it gives a non-null name, because a null
     * result leaves the field null and the next call tries again.
     */
    public synchronized static String getDevelopSettingName() {
        if (null == developSettingName) {
            developSettingName = DevelopSetting.getDefault().getName();
        }
        return developSettingName;
    }
}
