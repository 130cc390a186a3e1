package com.renvivel.model;

import java.util.ArrayList;

/**
 * A record of the local cache: a model as JSON under its key.
 */
public class Cache extends Model {
    public String id;
    public String data;

    public Cache() {
    }

    public Cache(String id, String data) {
        this.id = id;
        this.data = data;
    }

    /**
     * A model that can be kept in the cache under its own key.
     */
    public interface Cacheable {
        String getCacheId();

        Cache toCache();
    }

    /**
     * The ids of a list's items, in list order, and the size of the whole list, kept under the
     * list's key.
     */
    public static class CacheList extends Model {
        public ArrayList<String> idList;
        public long totalSize;
        private transient String key;

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public Cache toCache() {
            return new Cache(key, toString());
        }
    }
}
