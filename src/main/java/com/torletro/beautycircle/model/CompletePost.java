package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * A post as its detail shows it.
 */
public class CompletePost extends Model {
    public Post mainPost;
}
