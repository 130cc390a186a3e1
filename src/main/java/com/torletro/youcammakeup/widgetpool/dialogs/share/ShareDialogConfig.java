package com.torletro.youcammakeup.widgetpool.dialogs.share;

import android.net.Uri;

/**
 * What ShareToBrandDialog shows and where it posts: the page's name, the image, and the Graph path
 * of the page post's comments.
 */
public final class ShareDialogConfig {
    final String userName;
    final Uri contentUri;
    final String commentsPath;

    private ShareDialogConfig(Builder builder) {
        userName = builder.userName;
        contentUri = builder.contentUri;
        commentsPath = builder.commentsPath;
    }

    public static final class Builder {
        private String userName = "";
        private Uri contentUri;
        private String fullPostId;
        private String commentsPath;
        private String pageId;
        private String postId;

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder contentUri(Uri contentUri) {
            this.contentUri = contentUri;
            return this;
        }

        public Builder fullPostId(String fullPostId) {
            this.fullPostId = fullPostId;
            return this;
        }

        public Builder commentsPath(String commentsPath) {
            this.commentsPath = commentsPath;
            return this;
        }

        public Builder pageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder postId(String postId) {
            this.postId = postId;
            return this;
        }

        public ShareDialogConfig build() {
            if (commentsPath == null) {
                String id = fullPostId;
                if (id == null && pageId != null && postId != null) {
                    id = pageId + "_" + postId;
                }
                if (id != null) {
                    commentsPath = id + "/comments";
                }
            }
            return new ShareDialogConfig(this);
        }
    }
}
