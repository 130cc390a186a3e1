package ycl.livecore.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.model.network.NetworkStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InvalidObjectException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import replacement.ServerRule;
import ycl.livecore.model.Live;
import ycl.socket.msg.SocketMessage;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorsTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void failuresReachTheEndOfTheChainWithTheirCode() throws Exception {
        final AtomicInteger code = new AtomicInteger();
        NetworkLive.getLiveInfo(999).then(new PromisedTask.TaskCallback<Live.GetLiveInfoResponse>() {
            @Override
            protected void onError(int errorCode) {
                code.set(errorCode);
            }
        });
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.get() != 0;
            }
        });
        assertEquals(404, code.get());
        assertEquals(420, errorCode(NetworkGift.sendGift("token-7", 45, 101, 1)));
        assertEquals(410, errorCode(NetworkLive.joinLive("token-7", 103)));

        NetworkManager.initResponse.live.leaveLive = null;
        assertEquals(NetTask.ErrorCode.NO_URL.value(), errorCode(NetworkLive.leaveLive("token-7", 101)));
        assertEquals(404, errorCode(NetworkStore.INSTANCE.queryProductBySku("no-such-item")));
        // p4 is flagged isAbleToAddToCart=false: no cart takes it.
        assertEquals(403, errorCode(NetworkStore.INSTANCE.addProduct("p4", null)));
        try {
            SocketMessage.parse("not json");
            fail();
        } catch (InvalidObjectException expected) {
        }
    }

    @Test
    public void aFailedInitIsTriedAgain() throws Exception {
        String server = System.getProperty("beautycircle.server");
        System.setProperty("beautycircle.server", "http://127.0.0.1:1");
        assertEquals(0, errorCode(NetworkManager.begin(NetworkManager.DEFAULT)));
        System.setProperty("beautycircle.server", server);
        assertNotNull(NetworkManager.begin(NetworkManager.DEFAULT).get());
        assertTrue(NetworkManager.initResponse.live.getLiveInfo.startsWith(server));
    }

    /** The error code that a store call's future fails with, once it is done. */
    private static int errorCode(Future<?> future) throws Exception {
        ServerRule.waitFor(future::isDone);
        try {
            future.get();
        } catch (ExecutionException e) {
            return ((PromisedTask.TaskError) e.getCause()).errorCode;
        }
        throw new AssertionError("no error");
    }

    private static int errorCode(PromisedTask<?, ?, ?> task) throws InterruptedException {
        try {
            task.get();
        } catch (ExecutionException e) {
            return ((PromisedTask.TaskError) e.getCause()).errorCode;
        }
        throw new AssertionError("no error");
    }
}
