package com.google.android.gms.internal;

/**
 * One round over a shared state; StateMixer2 implements it.
 */
interface BlockTransform {
    void transform(byte[] input, byte[] output);
}
