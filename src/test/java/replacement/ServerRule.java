package replacement;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.pf.common.AppContext;
import com.renvivel.model.network.account.Account;
import com.renvivel.model.network.account.UserInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.daltarex.DaltaRex;
import ycl.livecore.model.network.NetworkManager;

/**
 * Starts the server replacement on a free port for a test, points the app at it and signs in
 * user 7 with token "token-7".
 */
public class ServerRule extends ExternalResource {
    public AppServer server;

    @Override
    protected void before() throws Exception {
        server = new AppServer(0);
        server.start();
        System.setProperty("beautycircle.server", "http://127.0.0.1:" + server.getPort());
        AppContext.init(RuntimeEnvironment.getApplication());
        NetworkManager.reset();
        UserInfo me = new UserInfo();
        me.id = 7;
        me.displayName = "Ann";
        me.avatarUrl = Uri.parse("http://127.0.0.1/avatars/7.png");
        DaltaRex.setAccount(new Account(RuntimeEnvironment.getApplication(), "token-7", me));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 0);
    }

    /** As waitFor, letting a frame's time (16 ms) pass each round, so that views are laid out. */
    public static void waitForFrames(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 16);
    }

    /** As waitFor, letting the given time pass on the main looper each round. */
    public static void waitFor(Callable<Boolean> condition, long stepMillis) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
