package com.pf.common.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsService;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ChromeTabsTest {
    @Test
    public void bindsSharesTheClientAndRebindsAfterDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        ComponentName chrome = new ComponentName("com.android.chrome", "ChromeTabsService");
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.android.chrome"), chrome, new Binder());
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        ChromeTabs.init(app);

        ListenableFuture<CustomTabsClient> first = ChromeTabs.bindClient();
        shadowOf(Looper.getMainLooper()).idle();
        CustomTabsClient client = first.get();
        assertSame(client, ChromeTabs.bindClient().get());
        assertEquals(1, shadowApp.getBoundServiceConnections().size());

        final AtomicInteger disconnected = new AtomicInteger();
        ChromeTabs.TabCallback.addCallback(new ChromeTabs.TabCallback() {
            @Override
            protected void onDisconnected() {
                disconnected.incrementAndGet();
            }
        });
        ServiceConnection connection = shadowApp.getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(chrome);
        assertEquals(1, disconnected.get());

        ListenableFuture<CustomTabsClient> again = ChromeTabs.bindClient();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(client, again.get());

        // Without a Custom Tabs service the bind fails at once.
        connection.onServiceDisconnected(chrome);
        shadowApp.declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        try {
            ChromeTabs.bindClient().get();
            throw new AssertionError("bind should fail");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage().contains("bindCustomTabsService() failed"));
        }
        assertEquals(1, disconnected.get());
    }
}
