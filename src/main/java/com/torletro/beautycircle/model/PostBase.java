package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * The parts of a post.
 */
public class PostBase {

    public static class PostAttachments extends Model {
        public ArrayList<PostAttachmentFile> files;
    }

    /**
     * A file of a post: its type ("Photo", ...) and its FileMetadata as JSON.
     */
    public static class PostAttachmentFile extends Model {
        public String fileType;
        public String metadata;
    }
}
