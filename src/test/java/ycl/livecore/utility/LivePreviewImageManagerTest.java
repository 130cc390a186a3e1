package ycl.livecore.utility;

import static org.junit.Assert.assertFalse;

import android.widget.ImageView;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LivePreviewImageManagerTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aFrameThatFailsToDownloadGivesNoPreview() throws Exception {
        JsonArray snapshots = new JsonArray();
        snapshots.add("http://127.0.0.1:" + rule.server.getPort() + "/snapshots/missing.jpg");
        rule.server.lives.get(101L).add("snapshots", snapshots);
        final ListenableFuture<Boolean> shown =
                LivePreviewImageManager.loadPreview(101L, new ImageView(RuntimeEnvironment.getApplication()), 1.0);
        ServerRule.waitFor(shown::isDone);
        assertFalse(shown.get());
    }
}
