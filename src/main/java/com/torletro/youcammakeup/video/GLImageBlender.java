/*
 * Draws a bitmap as a textured quad over the current GL frame. Each blender owns direct float
 * buffers of vertex and texture coordinates plus a GLBitmapHolder that setBitmap() fills. blend()
 * asks the holder for a texture id and, when there is one, passes it with the buffers to a
 * caller-supplied BlendDrawer under ONE/ONE_MINUS_SRC_ALPHA blending. WatermarkBlender puts a
 * resource image in the bottom-right corner and draws only while enabled. TextImageBlender renders
 * an item's display name into a reused bitmap along the bottom edge.
 */
package com.torletro.youcammakeup.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.util.TextureRotationUtil;
import com.pf.common.AppContext;
import com.torletro.youcammakeup.camera.panel.CameraPanel;
import com.torletro.youcammakeup.kernelctrl.gl.GLBitmapHolder;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.renvivel.beautycircle.R;
import com.pf.common.gl.BlendState;
import com.pf.common.gl.GlUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class GLImageBlender {
    public static interface BlendDrawer {
        void draw2(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);
    }

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private final GLBitmapHolder kernel = new GLBitmapHolder();

    public GLImageBlender(float[] vertics, float[] textureCoord) {
        // 32 / 8 converts bits per float to bytes, so 8 floats take 32 bytes. Native byte order is
        // needed for GL to read the floats, and position(0) rewinds after put() so the drawer
        // starts at the first coordinate.
        vertexBuffer = ByteBuffer.allocateDirect(vertics.length * 32 / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertics).position(0);
        textureBuffer = ByteBuffer.allocateDirect(textureCoord.length * 32 / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureCoord).position(0);
    }

    public GLImageBlender(float[] vertics) {
        // Texture coordinates come from TextureRotationUtil with Rotation.NORMAL and the flags
        // false, true, the same arguments WatermarkBlender passes explicitly.
        this(vertics, TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    public GLImageBlender() {
        this(GPUImageRenderer.DEFAULT_VERTICES);
    }

    public void release() {
        GlUtils.checkGlErrors("GLImageBlender");
        kernel.refresh();
    }

    public void blend(BlendDrawer drawer) {
        GlUtils.checkGlErrors("GLImageBlender");
        final int glTexture = kernel.getLoadedTextureId();
        // -1 means the holder has no texture loaded, and then nothing is drawn.
        if (glTexture != -1)
        {
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is source-over blending for premultiplied-alpha
            // colour. The state is created before draw2() and applied after it, and that order is
            // kept.
            BlendState blendState = BlendState.create(true, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            drawer.draw2(glTexture, vertexBuffer, textureBuffer);
            GlUtils.checkGlErrors("GLImageBlender");
            blendState.apply();
        }
    }

    public void unbind() {
        kernel.release();
    }

    public void setBitmap(Bitmap bitmap) {
        kernel.setBitmap(bitmap);
    }

    public final static class WatermarkBlender extends GLImageBlender {
        /**
         * Defaults to false, so a new watermark stays hidden until enable() is called.
         */
        private boolean enabled;

        public WatermarkBlender() {
            super(createVertices(), TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
            setBitmap(loadWatermark());
        }

        /**
         * x runs from 0.3148148 to 1.0 and y from -0.5648148 to -1.0. The quad therefore covers
         * about 34% of the clip width (0.685 of 2) and 22% of its height (0.435 of 2).
         */
        private static float[] createVertices() {
            // quad in the bottom-right corner, in OpenGL coordinates
            return new float[]{0.3148148F, -0.5648148F, 1.0F, -0.5648148F, 0.3148148F, -1.0F, 1.0F, -1.0F};
        }

        private static Bitmap loadWatermark() {
            return BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.watermark_live_video);
        }

        public void enable() {
            enabled = true;
        }

        public void disable() {
            enabled = false;
        }

        @Override
        public void blend(BlendDrawer drawer) {
            if (enabled)
                super.blend(drawer);
        }
    }

    public final static class TextImageBlender extends GLImageBlender implements CameraPanel.OnItemChangeListener {
        /**
         * Static fields initialise in textual order, and createTextPaint() reads TYPEFACE, so
         * TYPEFACE must stay declared above TEXT_PAINT.
         */
        private static final Typeface TYPEFACE = createTypeface();
        private static final TextPaint TEXT_PAINT = createTextPaint();
        private static final float[] VERTICES = createVertices();
        private Bitmap bitmap;

        public TextImageBlender() {
            super(VERTICES);
        }

        @Override
        public void onItemChange(YMKPrimitiveData.Item model) {
            // The 480x80 bitmap is allocated once and reused. eraseColor clears the previous name
            // so texts never overlap, and the layout width of 480 keeps line wrapping inside the
            // bitmap. A null item draws an empty string, which leaves the image transparent.
            if (bitmap == null)
                bitmap = Bitmaps.create(480, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            final Canvas canvas = new Canvas(bitmap);
            final StaticLayout speakLogoText = new StaticLayout(model == null ? "" : PanelDataCenter.getDisplayName(model), TEXT_PAINT, 480, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            speakLogoText.draw(canvas);
            setBitmap(bitmap);
        }

        public void clearText() {
            // Dropping the reference makes the next onItemChange() allocate a fresh bitmap.
            bitmap = null;
            setBitmap(null);
        }

        private static Typeface createTypeface() {
            final String fontName = "sans-serif-light";
            try {
                // If creation throws, plain SANS_SERIF is used.
                return Typeface.create(fontName, Typeface.NORMAL);
            } catch (Exception exception) {
                Log.error("GLImageBlender", "createTypeFace", exception);
            }
            return Typeface.SANS_SERIF;
        }

        private static TextPaint createTextPaint() {
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStrokeJoin(Paint.Join.BEVEL);
            // White 30 px antialiased text with a black shadow of radius 2, offset by (1, 1).
            textPaint.setTextSize(30.f);
            textPaint.setColor(Color.WHITE);
            textPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
            textPaint.setTypeface(TYPEFACE);
            return textPaint;
        }

        /**
         * x spans -0.9 to 1.1 and y spans -0.76 to about -1.0933, giving a 2.0 by 0.3333 quad. Its
         * 6:1 ratio equals the bitmap's 480:80, and the parts beyond 1.0 and -1.0 lie outside clip
         * space.
         */
        private static float[] createVertices() {
            // quad along the bottom edge, in OpenGL coordinates
            return new float[]{-0.9F, -0.76F, 1.1F, -0.76F, -0.9F, -1.0933334F, 1.1F, -1.0933334F};
        }
    }
}
