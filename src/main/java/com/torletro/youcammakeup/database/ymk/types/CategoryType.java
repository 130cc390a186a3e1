package com.torletro.youcammakeup.database.ymk.types;

/**
 * The kind of catalogue that a CategoryFilter filters; the app names none of its constants.
 */
public enum CategoryType {
}
