package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.PagingListener;
import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;

/**
 * A screen of one paging list: a header above it, the list, a footer below it, a spinner while
 * pages load and a line when the first page is empty or failed.
 */
public abstract class PagingListActivity extends BaseActivity implements PagingListener {
    protected RecyclerView list;
    protected ViewGroup header;
    protected ViewGroup footer;
    protected PfPagingArrayAdapter<?, ?> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_paging_list);
        list = (RecyclerView) findViewById(R.id.list);
        header = (ViewGroup) findViewById(R.id.list_header);
        footer = (ViewGroup) findViewById(R.id.list_footer);
    }

    /**
     * A post list loads again when it says that it needs to.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter instanceof PfBasePostListAdapter && ((PfBasePostListAdapter) adapter).needsRefresh()) {
            adapter.refresh();
        }
    }

    /**
     * A button in the header, one of a row of equal width.
     */
    protected Button addHeaderButton(int textRes, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setOnClickListener(listener);
        header.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void showLoading(boolean show) {
        findViewById(R.id.list_loading).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onTotalSize(int totalSize) {
    }

    @Override
    public void onFirstPageResult(boolean isEmpty, boolean failed) {
        TextView empty = (TextView) findViewById(R.id.list_empty);
        empty.setText(failed ? R.string.bc_list_failed : R.string.bc_list_empty);
        empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFooterViewCreated(View footer) {
    }
}
