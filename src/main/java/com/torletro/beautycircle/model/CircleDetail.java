package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Date;

/**
 * A circle of posts: its name, how many posts it has, and thumbnails of some.
 */
public class CircleDetail extends Model {
    public Long id;
    public String circleName;
    public Date lastModified;
    public Integer postCount;
    public ArrayList<Uri> postThumbnails;
}
