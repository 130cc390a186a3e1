package com.renvivel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapLogAndTestModeTest {
    @Test
    public void logsEachSessionToANewFileAndKeepsTheNineNewestOfItsName() throws Exception {
        File dir = new File(FileLogger.getLogDir());
        dir.mkdirs();
        for (int i = 0; i < 11; i++) {
            File old = new File(dir, "2020" + (10 + i) + "_IapLog.txt");
            assertTrue(old.createNewFile());
            old.setLastModified(100_000L * (i + 1));
        }
        assertTrue(new File(dir, "2020_OtherLog.txt").createNewFile());

        FileLogger logger = new FileLogger();
        logger.log("IapLog");
        logger.logToFile("[7]queried");
        String written = null;
        for (int i = 0; i < 100 && written == null; i++) {
            Thread.sleep(50);
            for (File file : dir.listFiles()) {
                if (file.length() > 0) {
                    written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            }
        }

        assertTrue(written, written.matches("\\d{8}-\\d{6}\\.\\d{3} : \\[7\\]queried\n"));
        assertFalse(new File(dir, "202010_IapLog.txt").exists());
        assertFalse(new File(dir, "202011_IapLog.txt").exists());
        assertTrue(new File(dir, "202012_IapLog.txt").exists());
        assertEquals(11, dir.listFiles().length); // 9 old, the other log, the new one
    }

    @Test
    public void testModeIsOffAndItsSavedPurchasesJoinTheInventoryBesideOwnedOnes() throws Exception {
        assertFalse(IabConfig.testMode);
        Purchase bought = new Purchase("inapp", "{\"productId\":\"frames\",\"token\":\"fake_token\"}", "fake_signature");
        IabConfig.recordPurchase("frames", bought);
        Inventory inventory = new Inventory();
        Purchase owned = new Purchase("inapp", "{\"productId\":\"stickers\"}", "signed");
        inventory.addPurchase(owned);
        IabConfig.recordPurchase("stickers", owned);

        IabConfig.addSavedPurchases(inventory);

        assertEquals("fake_token", inventory.getPurchase("frames").getToken());
        assertEquals("fake_signature", inventory.getPurchase("frames").getSignature());
        assertSame(owned, inventory.getPurchase("stickers"));
    }
}
