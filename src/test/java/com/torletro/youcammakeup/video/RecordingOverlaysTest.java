package com.torletro.youcammakeup.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.clgpuimage.GPUImageRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingOverlaysTest {
    /** The quads each blend draws: texture and first corner. */
    private final List<String> drawn = new ArrayList<>();
    private final GLImageBlender.BlendDrawer drawer = new GLImageBlender.BlendDrawer() {
        @Override
        public void draw2(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
            assertNotEquals(-1, texture);
            drawn.add(vertexBuffer.get(0) + "," + vertexBuffer.get(1));
        }
    };

    @Test
    public void theWatermarkShowsWhileEnabledAndTheLookNameOnceAnItemIsShown() {
        GLImageBlender.WatermarkBlender watermark = new GLImageBlender.WatermarkBlender();
        watermark.blend(drawer);
        watermark.enable();
        watermark.blend(drawer);
        assertEquals(Collections.singletonList("0.3148148,-0.5648148"), drawn);

        GLImageBlender.TextImageBlender name = new GLImageBlender.TextImageBlender();
        name.blend(drawer);
        name.onItemChange(new YMKPrimitiveData.Look("natural", "Natural", 5f, 60, Collections.<YMKPrimitiveData.Effect>emptyList()));
        name.blend(drawer);
        name.clearText();
        name.blend(drawer);
        assertEquals("-0.9,-0.76", drawn.get(1));
        assertEquals(2, drawn.size());
    }

    @Test
    public void framesPassOnlyWhileTheFilterIsEnabledAndRecordOnlyWhileRecording() {
        final List<String> seen = new ArrayList<>();
        RecordingCtrl recording = new RecordingCtrl();
        recording.setPreviewListener(new LiveRecordingFilter.PreviewListener() {
            @Override
            public void onPreviewFrame(GPUImageRenderer.FrameData frame) {
                seen.add("preview " + frame.timestampNanos);
            }
        });
        recording.setFrameListener(new LiveRecordingFilter.FrameListener() {
            @Override
            public void onFrameRecorded(GPUImageRenderer.FrameData frame, long recordedNanos) {
                seen.add("recorded " + recordedNanos);
            }
        });
        GPUImageRenderer.FrameCallback<? super GPUImageRenderer.FrameData> output = recording.getFilterOutput();
        output.onFrame(new GPUImageRenderer.FrameData(1, 1, 10));
        recording.enableFilter();
        output.onFrame(new GPUImageRenderer.FrameData(1, 1, 20));
        recording.toggle();
        output.onFrame(new GPUImageRenderer.FrameData(1, 1, 30));
        output.onFrame(new GPUImageRenderer.FrameData(1, 1, 45));
        assertEquals("[preview 20, preview 30, recorded 0, preview 45, recorded 15]", seen.toString());

        // A cancelled recording can't be toggled on again until one is finished.
        recording.cancel();
        recording.toggle();
        assertTrue(recording.getStatus().isUnknown());
        recording.finish();
        recording.toggle();
        assertTrue(recording.getStatus().isRunning());
    }
}
