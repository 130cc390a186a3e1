package com.plattysoft.leonids;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleFieldTest {
    @Test
    public void drawsEachEmittedParticleWhereItIsWithItsAlpha() {
        Bitmap dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        ArrayList<Particle> particles = new ArrayList<>();
        for (int x : new int[]{10, 30}) {
            Particle particle = new Particle();
            particle.bitmap = dot;
            particle.translateX = x;
            particle.translateY = 20;
            particles.add(particle);
        }
        particles.get(1).alpha = 0;
        ParticleField field = new ParticleField(RuntimeEnvironment.getApplication(), null, 0);
        field.setParticles(particles);
        field.layout(0, 0, 50, 50);

        Bitmap screen = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(screen));

        assertEquals(Color.RED, screen.getPixel(11, 21));
        assertEquals(Color.RED, screen.getPixel(13, 23));
        assertEquals(0, screen.getPixel(14, 21));
        assertEquals(0, screen.getPixel(31, 21));
    }
}
