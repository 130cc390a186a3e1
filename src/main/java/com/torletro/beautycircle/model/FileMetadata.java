package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

/**
 * The size and address of a post's file.
 */
public class FileMetadata extends Model {
    public Integer width;
    public Integer height;
    public Uri originalUrl;
}
