package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

/**
 * The user who made a post.
 */
public class Creator extends Model {
    public Long userId;
    public String displayName;
    public Uri avatar;
}
