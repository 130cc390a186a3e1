/*
 * Holds an extras entry's two FloatRect rectangles, title and subtitle, all set once in the
 * constructor with no setters; getters expose the rectangles and the subtitle.
 */
package com.torletro.youcammakeup.pages.moreview;

public class ExtrasItemInfo {
    private FloatRect firstRect;
    private FloatRect secondRect;
    private String title;
    private String subtitle;

    public ExtrasItemInfo(FloatRect firstRect, FloatRect secondRect, String title, String subtitle) {
        this.firstRect = firstRect;
        this.secondRect = secondRect;
        this.title = title;
        this.subtitle = subtitle;
    }

    public FloatRect getFirstRect() {
        return firstRect;
    }

    public FloatRect getSecondRect() {
        return secondRect;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Plain float rectangle whose edges are public and freely writable; the no-arg constructor
     * leaves all four at 0, and nothing enforces left <= right or top <= bottom.
     */
    public static class FloatRect {
        public float left;
        public float top;
        public float right;
        public float bottom;

        public FloatRect() {
        }

        public FloatRect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
