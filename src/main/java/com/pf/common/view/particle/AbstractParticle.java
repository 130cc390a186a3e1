/*
 * Base particle that keeps the last size passed to setSize for subclasses and ignores the
 * end-of-animation call.
 */
package com.pf.common.view.particle;

public abstract class AbstractParticle implements Particle {
    protected int width;
    protected int height;

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onEnd() {

    }
}
