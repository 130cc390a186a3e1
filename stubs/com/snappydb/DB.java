// Stand-in for SnappyDB's key-value store interface (com.snappydb:snappydb-lib), whose store is
// native code that cannot load here. Only the members the app calls.
package com.snappydb;

public interface DB {
    void put(String key, Object value) throws SnappydbException;

    void putLong(String key, long value) throws SnappydbException;

    <T> T getObject(String key, Class<T> type) throws SnappydbException;

    long getLong(String key) throws SnappydbException;

    String[] findKeys(String prefix) throws SnappydbException;

    void del(String key) throws SnappydbException;
}
