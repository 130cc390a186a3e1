package com.pf.common.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;
import io.reactivex.Completable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Rx2OpsTest {
    @Test
    public void holdsTheWakeLockWhileThePingRuns() {
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ping");
        lock.setReferenceCounted(false);
        final List<Boolean> heldDuringWork = new ArrayList<>();
        Completable ping = Rx2Ops.OnCompletable.completeWithLock(lock,
                () -> Completable.fromAction(() -> heldDuringWork.add(lock.isHeld())));
        assertFalse(lock.isHeld()); // nothing runs before subscription
        ping.blockingAwait();
        assertEquals("[true]", heldDuringWork.toString());
        assertFalse(lock.isHeld());

        Throwable error = Rx2Ops.OnCompletable.completeWithLock(lock,
                () -> Completable.error(new IOException("offline"))).blockingGet();
        assertEquals("offline", error.getMessage());
        assertFalse(lock.isHeld());

        final List<String> eager = new ArrayList<>();
        Rx2Ops.OnCompletable.completeWithLock(null, () -> {
            eager.add("built");
            return Completable.complete();
        });
        assertTrue(eager.contains("built")); // without a lock the work is built at once
    }
}
