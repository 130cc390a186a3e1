package com.torletro.youcammakeup.database;

/**
 * Held by MediaDbManager; no screen of this build reads the media tables through it.
 */
public class ImageDao {
}
