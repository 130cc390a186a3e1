/*
 * Collects numbers for laying out and animating a shown ad as public int fields, with chained
 * setters for some of them and checks for whether a margin is set. Every field starts at zero
 * except scale, which starts at one. The has checks treat zero as unset, so a margin explicitly
 * set to zero cannot be told apart from no margin. Fields without a setter, such as the offsets,
 * alpha, colorMask, scale and minSize, are changed by assigning them directly.
 */
package com.lanroRel;

public class AdDisplayOptions {
    public int offsetX = 0;
    public int offsetY = 0;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;
    public int gravity = 0;
    public int animation = 0;

    public int transition = 0;
    public int duration = 0;
    public int delay = 0;

    public int repeatCount = 0;
    public int alpha = 0;

    public int maxWidth = 0;
    public int maxHeight = 0;
    public int colorMask = 0;
    public int scale = 1;
    public int minSize = 0;

    /**
     * Setters do no range checks; negative or oversized values are stored as given and returned
     * through this for chaining.
     */
    public AdDisplayOptions setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        return this;
    }

    public AdDisplayOptions setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public AdDisplayOptions setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        return this;
    }

    public AdDisplayOptions setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }

    public AdDisplayOptions setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public AdDisplayOptions setAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    public AdDisplayOptions setTransition(int transition) {
        this.transition = transition;
        return this;
    }

    public AdDisplayOptions setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public AdDisplayOptions setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public AdDisplayOptions setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public AdDisplayOptions setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public AdDisplayOptions setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /**
     * Any non-zero value counts as set, negative margins included.
     */
    public boolean hasMarginLeft() {
        return marginLeft != 0;
    }

    public boolean hasMarginTop() {
        return marginTop != 0;
    }

    public boolean hasMarginRight() {
        return marginRight != 0;
    }

    public boolean hasMarginBottom() {
        return marginBottom != 0;
    }
}
