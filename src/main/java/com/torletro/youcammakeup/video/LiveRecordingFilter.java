package com.torletro.youcammakeup.video;

import android.opengl.GLES20;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.youcammakeup.camera.panel.CameraPanel;

import java.nio.FloatBuffer;

/**
 * Takes the camera renderer's frames, on its GL thread. While enabled, each frame goes to the
 * preview listener; while a recording runs and is not paused, each frame is also recorded: the
 * watermark and the name of the item the camera shows are drawn over it, and it is handed, with
 * its time in the recording (pauses left out), to the frame listener.
 */
public class LiveRecordingFilter implements GPUImageRenderer.FrameCallback<GPUImageRenderer.FrameData>, CameraPanel.OnItemChangeListener {
    public interface FrameListener {
        void onFrameRecorded(GPUImageRenderer.FrameData frame, long recordedNanos);
    }

    public interface PreviewListener {
        void onPreviewFrame(GPUImageRenderer.FrameData frame);
    }

    /** The size of the recorded video and the label shown on it. */
    public static final class RecordingInfo {
        private final int width;
        private final int height;
        private final String label;

        public RecordingInfo(int width, int height, String label) {
            this.width = width;
            this.height = height;
            this.label = label;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getLabel() {
            return label;
        }
    }

    private volatile boolean enabled;
    private volatile boolean ready;
    private volatile boolean recording;
    private volatile boolean paused;
    private volatile FrameListener frameListener;
    private volatile PreviewListener previewListener;
    private long lastFrameNanos;
    private long recordedNanos;
    private final GLImageBlender.WatermarkBlender watermark = new GLImageBlender.WatermarkBlender();
    private final GLImageBlender.TextImageBlender itemName = new GLImageBlender.TextImageBlender();
    private final OverlayDrawer overlayDrawer = new OverlayDrawer();

    /** A recording can start once prepared; each stop asks for a new prepare. */
    public void prepare() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /** info: the size and the label of the video being recorded. */
    public synchronized void start(RecordingInfo info) {
        recordedNanos = 0;
        lastFrameNanos = -1;
        paused = false;
        recording = true;
        watermark.enable();
    }

    public synchronized void pause() {
        paused = true;
        lastFrameNanos = -1;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized void stop() {
        recording = false;
        ready = false;
        watermark.disable();
    }

    @Override
    public void onItemChange(YMKPrimitiveData.Item item) {
        itemName.onItemChange(item);
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setPreviewListener(PreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public void onFrame(GPUImageRenderer.FrameData frame) {
        if (!enabled) {
            return;
        }
        PreviewListener preview = previewListener;
        if (preview != null) {
            preview.onPreviewFrame(frame);
        }
        long recorded;
        synchronized (this) {
            if (!recording || paused) {
                return;
            }
            // The first frame after a start or a resume adds no time: the pause is left out.
            if (lastFrameNanos >= 0) {
                recordedNanos += frame.timestampNanos - lastFrameNanos;
            }
            lastFrameNanos = frame.timestampNanos;
            recorded = recordedNanos;
        }
        watermark.blend(overlayDrawer);
        itemName.blend(overlayDrawer);
        FrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrameRecorded(frame, recorded);
        }
    }

    /** Draws a texture on its quad of the frame being recorded. */
    private static final class OverlayDrawer implements GLImageBlender.BlendDrawer {
        private static final String VERTEX_SHADER = "attribute vec4 position; attribute vec2 coordinate; varying vec2 v;"
                + " void main() { gl_Position = position; v = coordinate; }";
        private static final String FRAGMENT_SHADER = "precision mediump float; varying vec2 v; uniform sampler2D image;"
                + " void main() { gl_FragColor = texture2D(image, v); }";
        private int program;

        @Override
        public void draw2(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
            if (program == 0) {
                program = GLES20.glCreateProgram();
                GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
                GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
                GLES20.glLinkProgram(program);
            }
            GLES20.glUseProgram(program);
            int position = GLES20.glGetAttribLocation(program, "position");
            int coordinate = GLES20.glGetAttribLocation(program, "coordinate");
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(coordinate);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "image"), 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(coordinate);
        }

        private static int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
