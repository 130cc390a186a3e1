package com.pf.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import com.pf.common.AppContext;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    @Test
    public void opensTheStoreOrFallsBackToTheWebPageWithTheAppId() {
        assertTrue(PackageUtils.openMarketOrWeb(app, "com.torletro.youcammakeup", "Live", "show", true));
        Uri market = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("market", market.getScheme());
        assertEquals("com.torletro.youcammakeup", market.getQueryParameter("id"));
        assertEquals("utm_source=Live&utm_campaign=show", market.getQueryParameter("referrer"));

        // No store app: only the web page can open.
        Context noStore = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                if ("market".equals(intent.getData().getScheme())) {
                    throw new ActivityNotFoundException();
                }
                super.startActivity(intent);
            }
        };
        assertTrue(PackageUtils.openMarketOrWeb(noStore, "com.torletro.youcammakeup", "Live", "show", true));
        Uri web = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("com.torletro.youcammakeup", web.getQueryParameter("id"));
        assertEquals("http://www.vendor.example/ymkapp", web.buildUpon().clearQuery().build().toString());
        assertFalse(PackageUtils.openMarketOrWeb(noStore, "com.example.unknown", "Live", "show", false));

        // Neither a store nor a browser: false, no crash.
        Context nothing = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException();
            }
        };
        assertFalse(PackageUtils.openMarketOrWeb(nothing, "com.torletro.youcammakeup", "Live", "show", true));
    }

    @Test
    public void brandAndPackageChecks() {
        assertEquals("YBC", PackageUtils.getBrandCode()); // from this app's package name
        assertTrue(PackageUtils.isBeautyCircle());
        assertFalse(PackageUtils.isYouCamMakeup());
        assertFalse(PackageUtils.isBetaBuild(app));
        assertEquals("com.renvivel.beautycircle", PackageUtils.brandToPackage("ycs"));
        assertNull(PackageUtils.brandToPackage("YMK"));
        assertEquals("11.0.55", PackageUtils.getMainVersion("11.0.55 (100-abc)"));

        assertFalse(PackageUtils.isPackageEnabled(app, "com.android.vending"));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionName = "12.1 (beta)";
        shadowOf(app.getPackageManager()).installPackage(store);
        assertTrue(PackageUtils.isPackageEnabled(app, "com.android.vending"));
        assertEquals("12.1 (beta)", PackageUtils.getVersionName("com.android.vending", "N/A"));
        assertEquals("N/A", PackageUtils.getPlayServicesVersion());
    }

    @Test
    public void notificationChannelCarriesItsName() {
        PackageUtils.NotificationChannelConfig config = PackageUtils.NotificationChannelConfig.DEFAULT;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(config.id, app.getString(config.nameResId), config.importance));
        assertEquals("Notifications", manager.getNotificationChannel("Channel_Default").getName().toString());
    }

    @Test
    public void deviceReportCarriesTwoLetterLocaleCodes() {
        Locale.setDefault(Locale.US);
        assertEquals("N/A", DeviceUtils.reportDeviceInfo(true));
        String event = ShadowLog.getLogsForTag("Answers").get(0).msg;
        assertTrue(event, event.startsWith("DeviceInfo{") && event.contains("country=US") && event.contains("language=en"));
    }
}
