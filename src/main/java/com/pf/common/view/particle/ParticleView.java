/*
 * A view that hosts a ParticleSystem. Particles added here are animated on the system's shared
 * compute thread, and each update asks the view to redraw through postInvalidate. onDraw then
 * paints every live particle. The system tracks the view size, and detaching cancels all
 * animations.
 */
package com.pf.common.view.particle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ParticleView extends View {
    /**
     * Built with the no-argument constructor, so its work runs on the looper from
     * ParticleSystem.createLooper.
     */
    private final ParticleSystem particleSystem = new ParticleSystem();

    public ParticleView(Context context) {
        super(context);
        bindInvalidator();
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindInvalidator();
    }

    public ParticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindInvalidator();
    }

    /**
     * This constructor requires api level 21 (Lollipop) or higher.
     */
    @SuppressLint("NewApi")
    public ParticleView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bindInvalidator();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The cancel is queued to the compute thread, where it stops every animator, clears the
        // particles and drops queued messages and delayed additions.
        particleSystem.cancel();
        super.onDetachedFromWindow();
    }

    private void bindInvalidator() {
        particleSystem.setUpdater(ParticleSystem.UpdateListener.ViewInvalidatorFactory.ofView(this));
    }

    public void addParticle(Particle particle, long delayMillis) {
        particleSystem.addParticle(particle, delayMillis);
    }

    public void addParticle(Particle particle) {
        addParticle(particle, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        particleSystem.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        particleSystem.draw(canvas, null);
    }
}
