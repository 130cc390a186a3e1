package com.pf.ymk.engine;

import b.a.h;

/**
 * Mutable holder for a single int value.
 */
@h
public class ValueHolder {
    public int value;
}
