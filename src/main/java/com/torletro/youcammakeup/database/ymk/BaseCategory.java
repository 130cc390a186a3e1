package com.torletro.youcammakeup.database.ymk;

/**
 * A category of the server's makeup catalogue.
 */
public abstract class BaseCategory {
    public abstract long getCategoryId();

    public abstract boolean getShowNew();

    public abstract long getLastModified();
}
