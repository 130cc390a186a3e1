package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * A post of the beauty circle.
 */
public class Post extends Model {
    public Long postId;
}
