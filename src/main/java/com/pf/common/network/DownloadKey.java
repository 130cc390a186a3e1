/*
 * Holds NULL_KEY, the builders' default key: a key equal only to itself, hashed from a private
 * object, kept in an enum without constants.
 */
package com.pf.common.network;

public enum DownloadKey {
    ;

    /** 空のキーを表す {@link MultiPartDownloadTask.Key}, この実装は適切に実装されている */
    public final static MultiPartDownloadTask.Key NULL_KEY = new MultiPartDownloadTask.Key() {
        private final Object token = new Object();

        @Override
        public int hashCode() {
            return token.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            return obj == this;
        }
    };
}
