package app.daltarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.Futures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import replacement.ServerRule;
import ycl.livecore.model.Live;

@RunWith(RobolectricTestRunner.class)
public class TypefaceLoaderTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void brandFontIsDownloadedOnceThenReadFromTheFile() {
        Live.GetLiveInfoResponse live = new Live.GetLiveInfoResponse();
        live.brandUserId = 9001L;
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        assertNotNull(new TypefaceLoader(dir).loadTypeface(Futures.immediateFuture(live)).blockingGet());
        assertTrue(new File(dir, "brand9001.ttf").length() > 0);
        assertNotNull(new TypefaceLoader(dir).loadTypeface(Futures.immediateFuture(live)).blockingGet());
        assertEquals(1, rule.server.hits("/fonts/brand9001.ttf"));
    }
}
