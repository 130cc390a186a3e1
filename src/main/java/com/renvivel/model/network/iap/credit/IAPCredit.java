package com.renvivel.model.network.iap.credit;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The coin packs that can be bought in the app store: the server's pay types, and by product id
 * the title and price that the store shows for each.
 */
public class IAPCredit {

    public static class IAPCreditResponse extends Model {
        public ArrayList<PayType> payTypes;
        public Map<String, CoinDetail> coinDetails = new HashMap<>();
    }

    public static class PayType extends Model {
        public String productId;
        public Info info;

        public static class Info extends Model {
            public Number amount;
        }
    }

    public static class CoinDetail extends Model {
        public String title;
        public String price;
    }
}
