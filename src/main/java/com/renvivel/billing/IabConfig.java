/*
 * Keeps a local JSON record of purchases in a file under external storage and merges it back into
 * an Inventory. recordPurchase adds a purchase to that file, addSavedPurchases rebuilds Purchase
 * objects from it for products the inventory lacks, and addMockSkuDetails fills missing SKU
 * details with a fixed test listing. Every file operation goes through the one path computed at
 * class load. A lazily created FileLogger takes log lines, prefixed when testMode is on.
 */
package com.renvivel.billing;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.renvivel.model.Model;
import com.pf.common.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class IabConfig {
    public static class Info extends Model {
        public String productId;
        public int purchaseState;
        public String token;
        public String itemType;
        public String signature;
        public String orderId;
        public String packageName;
        public long purchaseTime;
    }

    public static class PurchasedInfo extends Model {
        public ArrayList<Info> infoList = new ArrayList<>();
    }

    private static FileLogger logger;

    public static boolean testMode;

    /**
     * Any exception while resolving external storage yields null, so later reads and writes fail
     * inside their own catch blocks instead of at class load.
     */
    private static String buildFilePath() {
        try {
            String appDir = "/exampleco";
            String purchased = "purchased.txt";
            return Environment.getExternalStorageDirectory().getAbsolutePath() + appDir + '/' +  purchased;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Computed once when the class initializes, so a later change to the storage location is not
     * picked up.
     */
    private static String purchasedFilePath = buildFilePath();

    /**
     * Never returns null. A parse exception gives a fresh empty list, and a null parse result,
     * such as from a missing file, is replaced in the finally block.
     */
    private static PurchasedInfo loadPurchaseInfo() {
        PurchasedInfo info = null;
        try {
            info = Model.parse(PurchasedInfo.class, readPurchaseFile());
        } catch (Exception ignore) {
            info = new PurchasedInfo();
            info.infoList = new ArrayList<>();
        } finally {
            if (info == null) {
                info = new PurchasedInfo();
            }
        }
        return info;
    }

    /**
     * Reads the whole file in one read into a buffer sized by available(). Any failure, such as a
     * missing file, is printed and returns null, which loadPurchaseInfo turns into an empty
     * record.
     */
    private static String readPurchaseFile() {
        FileInputStream fis = null;
        try {
            String jsonString = null;
            try {
                fis = new FileInputStream(purchasedFilePath);
                byte[] size = new byte[fis.available()];
                fis.read(size);
                jsonString = new String(size, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonString;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the whole file rather than appending, creating parent directories first.
     */
    private static void writePurchaseFile(String content) {
        FileWriter fw = null;
        try {
            File file = new File(purchasedFilePath);
            file.getParentFile().mkdirs();
            fw = new FileWriter(file, false);
            fw.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Sits in finally, so the media scan is requested even when the write failed.
            MediaScannerConnection.scanFile(AppContext.getContext(),
                    new String[]{purchasedFilePath},
                    null,
                    null);
        }
    }

    /**
     * Only the first purchase of each productId is kept. If the file already lists "a", recording
     * "a" again writes nothing; recording "b" appends it and rewrites the full list from
     * toString(), the text loadPurchaseInfo parses back.
     */
    static void recordPurchase(String productId, Purchase purchase) {
        final PurchasedInfo info = loadPurchaseInfo();
        if (info != null) {
            boolean findSku = false;
            for (Info aInfo : info.infoList) {
                if (aInfo.productId.equals(productId)) {
                    findSku = true;
                    break;
                }
            }
            if (!findSku) {
                try {
                    // Fields come from the purchase's original JSON. itemType and signature are
                    // copied from the Purchase itself so addSavedPurchases can rebuild a Purchase
                    // from the entry.
                    Info newInfo = Model.parse(Info.class, purchase.getOriginalJson());
                    newInfo.itemType = purchase.getItemType();
                    newInfo.signature = purchase.getSignature();
                    info.infoList.add(newInfo);
                    writePurchaseFile(info.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entries the inventory already holds are left alone, so only products absent from the
     * inventory gain a rebuilt purchase. Exceptions are swallowed, so a failure part way leaves
     * only the purchases added up to that point.
     */
    static void addSavedPurchases(Inventory inv) {
        try {
            PurchasedInfo info = loadPurchaseInfo();
            for (Info purch : info.infoList) {
                Purchase purchaseSaved = inv.getPurchase(purch.productId);
                if (purchaseSaved == null) {
                    // not in inv, add the mock purchase
                    purchaseSaved = new Purchase(purch.itemType, purch.toString(), purch.signature);
                    inv.addPurchase(purchaseSaved);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every listed id ends up with details in the inventory. Ids the inventory lacks get a
     * synthesized in-app listing marked "[TestMode]", and existing details are added again
     * unchanged.
     */
    static void addMockSkuDetails(ArrayList<String> additionalSkuList, Inventory inventory) {
        try {
            for (String productId : additionalSkuList) {
                SkuDetails skuDetail = inventory.getSkuDetails(productId);
                if (skuDetail == null) {
                    // not in inventory
                    JSONObject item = new JSONObject();
                    item.putOpt("productId", productId);
                    item.putOpt("type", "inapp");
                    item.putOpt("price", "$999.00");
                    item.putOpt("price_amount_micros", "999000000");
                    item.putOpt("price_currency_code", "TWD");
                    item.putOpt("title", "[TestMode] YouCam Perfect purchase title");
                    item.putOpt("description", "[TestMode] YouCam Perfect purchase subscription");
                    skuDetail = new SkuDetails("inapp", item.toString());
                }

                inventory.addSkuDetails(skuDetail);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked creation locked on FileLogger.class, so concurrent first calls build one
     * logger. The first creation also logs "IapLog".
     */
    static FileLogger getLogger() {
        if (logger == null) {
            synchronized (FileLogger.class) {
                if (logger == null) {
                    logger = new FileLogger();
                    logger.log("IapLog");
                }
            }
        }
        return logger;
    }

    /**
     * With testMode on, level 2 and "ok" become "[2][Test Mode] ok".
     */
    static void logMessage(int level, String message) {
        if (testMode) {
            message = "[Test Mode] " + message;
        }
        getLogger().logToFile("[" + level + "]" + message);

    }
}
