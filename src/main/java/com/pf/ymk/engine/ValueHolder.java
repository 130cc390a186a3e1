/*
 * A mutable box for one int that any code holding a reference can read or overwrite.
 */
package com.pf.ymk.engine;

import android.support.annotation.Keep;

@Keep
public class ValueHolder {
    public int value;
}
