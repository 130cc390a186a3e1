// Stand-in for SnappyDB's exception (com.snappydb:snappydb-lib), whose store is native code that
// cannot load here.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
