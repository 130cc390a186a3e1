package ycl.socket.msg;

import com.renvivel.model.Model;

/**
 * A product event of a live, such as "productPurchase" with how many have bought.
 */
public class ProductMessage extends Model {
    public String action;
    public int userBuyCount;
}
