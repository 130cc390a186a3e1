/*
 * Sort orders a category filter can request: download, new, or top.
 */
package com.torletro.youcammakeup.database.ymk.types;

public enum OrderType {
    Download,
    New,
    Top
}
