package com.renvivel.model.network.account;

import com.renvivel.model.Model;
import com.renvivel.model.network.iap.credit.IAPCredit;

import java.util.ArrayList;

/**
 * Answers of the credit service: the credit types of a kind, and the redeem logs of a user.
 */
public class Credit {

    public static class CreditResponse extends Model {
        public ArrayList<IAPCredit.PayType> payTypes;
    }

    public static class RedeemLogResponse extends Model {
        public ArrayList<RedeemLog> results;
    }

    public static class RedeemLog extends Model {
        public String logId;
        public Long groupId;
        public Long amount;
        public String status;
    }
}
