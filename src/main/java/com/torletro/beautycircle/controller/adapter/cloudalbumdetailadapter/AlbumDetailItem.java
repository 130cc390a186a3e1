/*
 * Holds a uri, title, subtitle and description for one album detail entry, filled in through the
 * nested Builder and fixed once built.
 */
package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

import android.net.Uri;

public class AlbumDetailItem {
    private final Uri uri;
    private final String title;
    private final String subtitle;
    private final String description;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * this item; any field that was never set stays null.
     */
    AlbumDetailItem(Builder builder) {
        uri = builder.uri;
        title = builder.title;
        subtitle = builder.subtitle;
        description = builder.description;
    }

    Uri getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getSubtitle() {
        return subtitle;
    }

    /**
     * Each setter stores its value and returns the same builder, so calls can be chained before
     * build().
     */
    public static class Builder {
        private Uri uri;
        private String title;
        private String subtitle;
        private String description;

        Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        AlbumDetailItem build() {
            return new AlbumDetailItem(this);
        }
    }
}
