/*
 * Holds the parsed results of creating posts: a single post's id and its created and modified
 * times, and a main post paired with a list of sub-post results of that same shape.
 */
package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Date;

public class YMKCNetworkPost {
    public static class CreatePostResult extends Model {
        public Long postId;
        public Date lastModified;
        public Date createdTime;

        public CreatePostResult() {
            postId = null;
            lastModified = null;
            createdTime = null;
        }
    }

    public static class CreatePostsResult extends Model {
        public CreatePostResult mainPost;
        public ArrayList<CreatePostResult> subPosts;
    }
}
