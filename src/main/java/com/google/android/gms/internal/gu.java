package com.google.android.gms.internal;

/**
 * One round over a shared state; gz, hg and ld implement it.
 */
interface gu {
    void a(byte[] input, byte[] output);
}
