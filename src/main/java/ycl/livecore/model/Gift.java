package ycl.livecore.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * The gifts that viewers send in a live, and the answers of the gift calls.
 */
public class Gift {

    public static class GiftItem extends Model {
        public Long id;
        public long cost;
        public int limit;
        public String singularName;
        public String pluralName;
        public Images images;

        /**
         * Gifts are listed by id.
         */
        public int compareWith(GiftItem other) {
            return id.compareTo(other.id);
        }

        public static class Images extends Model {
            public String store;
            public String send;
        }
    }

    public static class ListGiftResponse extends Model {
        public ArrayList<GiftItem> results;
    }

    /**
     * The sender's coins left after the gift.
     */
    public static class SendGiftResponse extends Model {
        public Long remain;
    }
}
