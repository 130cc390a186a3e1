package com.torletro.beautycircle.controller.adapter;

import android.view.View;

/**
 * What a paging list tells its screen as its pages load.
 */
public interface PagingListener {
    void showLoading(boolean show);

    void onLoadStarted();

    void onLoadFinished();

    void onTotalSize(int totalSize);

    /**
     * The first page arrived: isEmpty when it holds nothing, failed when no page came back at all.
     */
    void onFirstPageResult(boolean isEmpty, boolean failed);

    void onFooterViewCreated(View footer);
}
