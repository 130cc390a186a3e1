package ycl.socket.msg;

import com.renvivel.model.Model;

import java.util.List;

/**
 * An action of the live's host (a product, SKU, slide or look shown, chat turned on or off) with
 * what it shows.
 */
public class HostMessage extends Model {
    public String action;
    public Info info;

    public static class Info extends Model {
        public String lookGUID;
        public String downloadUrl;
        public String currentType;
        public List<Makeup> makeups;
        public String skuGUID;
        public String productId;
        public boolean enableChat;
        public Long fileId;
    }

    public static class Makeup extends Model {
        public String type;
        public String subtype;
        public String skuGuid;
        public String skuItemGuid;
        public String patternGuid;
    }
}
