/*
 * View that draws a shared list of particles on each onDraw, holding the list's lock so that code
 * that also locks on it cannot change it mid-draw.
 */
package com.plattysoft.leonids;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

class ParticleField extends View {

    private ArrayList<Particle> particles;

    public ParticleField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParticles(ArrayList<Particle> particles) {
        this.particles = particles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // setParticles must be called before the first draw, since locking on a null list throws.
        synchronized (particles) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < particles.size(); i++) {
                particles.get(i).draw(canvas);
            }
        }
    }
}
