package com.renvivel.model.network.store;

import com.renvivel.model.Model;

/**
 * A product of the store as a look or a SKU names it.
 */
public class QueryProductByLookResponse extends Model {
    public String productId;
    public String lookGuid;
    public String skuGuid;
    public String skuItemGuid;
    public String skuType;
    public Boolean isAbleToAddToCart;
    public String imageUrl;
    public String purchaseUrl;
    public String detailUrl;
    public String postId;
}
