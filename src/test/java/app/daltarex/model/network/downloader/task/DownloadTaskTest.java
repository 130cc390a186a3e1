package app.daltarex.model.network.downloader.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;

import replacement.ServerRule;
import ycl.livecore.model.network.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private URI font() {
        return URI.create("http://127.0.0.1:" + rule.server.getPort() + "/fonts/brand9001.ttf");
    }

    @Test
    public void downloadsTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "font.ttf");
        File done = NetworkManager.INSTANCE.download(new DownloadTask(font(), file)).get();
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("replacement.font",
                "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).toPath()), Files.readAllBytes(done.toPath()));
    }

    @Test
    public void failsOfflineAndOnAnHttpError() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing");
        try {
            NetworkManager.INSTANCE.download(new DownloadTask(URI.create(font() + ".none"), missing), true).get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage().startsWith("404"));
        }
        assertFalse(missing.exists());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            NetworkManager.INSTANCE.download(new DownloadTask(font(), missing)).get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof NetworkManager.NoConnectionException);
        }
    }
}
