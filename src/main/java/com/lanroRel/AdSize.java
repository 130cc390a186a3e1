/*
 * Width and height pair with chained setters; no units or bounds are enforced.
 */
package com.lanroRel;

public class AdSize {
    public int width;
    public int height;

    public AdSize setWidth(int width) {
        this.width = width;
        return this;
    }

    public AdSize setHeight(int height) {
        this.height = height;
        return this;
    }
}
