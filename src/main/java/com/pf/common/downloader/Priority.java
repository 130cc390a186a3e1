/*
 * Task priorities; each prefix is added to a task's sort key.
 */
package com.pf.common.downloader;

public enum Priority {
    FOREGROUND(10_000_000_000_000_000L),
    BACKGROUND(20_000_000_000_000_000L);

    final long prefix;

    Priority(long prefix) {
        this.prefix = prefix;
    }
}
