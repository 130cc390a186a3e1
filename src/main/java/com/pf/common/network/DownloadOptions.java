package com.pf.common.network;

/**
 * {@link NetworkTaskManager} に渡すオプション
 *
 */

public interface DownloadOptions {
}
