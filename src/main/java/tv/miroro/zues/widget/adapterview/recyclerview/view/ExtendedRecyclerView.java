/*
 * Wraps every adapter given to this RecyclerView in a HeaderFooterAdapter and routes header,
 * footer, empty-view and load-more host calls to that wrapper. setAdapter must run first. Without
 * a wrapper, the add methods, setEmptyView and setRefreshLoadMoreHost throw, the query methods
 * answer false or 0, and the detach methods do nothing. Once a wrapper exists, later plain
 * adapters become its inner adapter, so the view keeps one wrapper across data swaps.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import tv.miroro.zues.widget.adapterview.EmptyViewListener;
import tv.miroro.zues.widget.adapterview.HeaderFooterView;
import tv.miroro.zues.widget.adapterview.LoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.HeaderFooterAdapter;

/**
 * ExtendedRecyclerView<br/>
 * force use {@link HeaderFooterAdapter} as real adapter.<br/>
 */

public class ExtendedRecyclerView extends RecyclerView implements HeaderFooterView {
    /**
     * Null until the first setAdapter call. This class never clears it; it is only replaced when a
     * HeaderFooterAdapter itself is passed to setAdapter.
     */
    protected HeaderFooterAdapter headerFooterAdapter;
    /**
     * Kept so getEmptyView can return it and so the listener registered in setEmptyView can read
     * it when it fires.
     */
    protected View emptyView; // auto control emptyView & recyclerView visibility

    /**
     * not use it, use {@link #getHeaderFooterAdapter()}
     */
    @Override
    public Adapter getAdapter() {
        // Returns the wrapper rather than the plain adapter handed to setAdapter, or null before
        // any setAdapter call.
        return getHeaderFooterAdapter();
    }

    public ExtendedRecyclerView(Context context) {
        super(context);
    }

    public ExtendedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // An adapter that is already a HeaderFooterAdapter replaces the current wrapper outright,
        // so headers and footers added to the previous wrapper do not move over to it.
        if (adapter instanceof HeaderFooterAdapter) {
            headerFooterAdapter = (HeaderFooterAdapter) adapter;
            super.setAdapter(headerFooterAdapter);
        } else {
            // For a plain adapter, only the first call creates and attaches a wrapper; every later
            // call takes the else branch.
            if (headerFooterAdapter == null) {
                headerFooterAdapter = new HeaderFooterAdapter(adapter);
                super.setAdapter(headerFooterAdapter);
            } else {
                // The wrapper attached to the view stays the same object, so super.setAdapter is
                // not called again and the new data is reached through the existing wrapper.
                headerFooterAdapter.setInnerAdapter(adapter);
            }
        }
    }

    public HeaderFooterAdapter getHeaderFooterAdapter() {
        return headerFooterAdapter;
    }

    @Override
    public void addHeader(@NonNull View header) {
        // Adding needs a wrapper to hold the view, so this throws at once instead of losing the
        // header.
        if (headerFooterAdapter == null) {
            throw new IllegalStateException("should call setAdapter() first");
        }
        headerFooterAdapter.addHeader(header);
    }

    @Override
    public void addHeaderAt(@NonNull View header, int position) {
        if (headerFooterAdapter == null) {
            throw new IllegalStateException("should call setAdapter() first");
        }
        headerFooterAdapter.addHeaderAt(header, position);
    }

    @Override
    public boolean containsHeader(View header) {
        // Without a wrapper no header can exist, so the answer is false rather than an exception.
        return headerFooterAdapter != null && headerFooterAdapter.containsHeader(header);
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return headerFooterAdapter != null && headerFooterAdapter.isHeaderPosition(position);
    }

    @Override
    public void detachHeader(View header) {
        // Unlike the add methods, detaching accepts a null view or a missing wrapper and simply
        // returns.
        if (header == null) {
            return;
        }
        if (headerFooterAdapter == null) {
            return;
        }
        headerFooterAdapter.removeHeader(header);
    }

    @Override
    public int getHeaderCount() {
        return headerFooterAdapter == null ? 0 : headerFooterAdapter.getHeaderCount();
    }

    @Override
    public void addFooter(@NonNull View footer) {
        if (headerFooterAdapter == null) {
            throw new IllegalStateException("should call setAdapter() first");
        }
        headerFooterAdapter.addFooter(footer);
    }

    @Override
    public boolean containsFooter(View footer) {
        return headerFooterAdapter != null && headerFooterAdapter.containsFooter(footer);
    }

    @Override
    public boolean isFooterPosition(int position) {
        return headerFooterAdapter != null && headerFooterAdapter.isFooterPosition(position);
    }

    @Override
    public void addFooterAt(@NonNull View footer, int position) {
        if (headerFooterAdapter == null) {
            throw new IllegalStateException("should call setAdapter() first");
        }
        headerFooterAdapter.addFooterAt(footer, position);
    }

    @Override
    public void detachFooter(View footer) {
        if (footer == null) {
            return;
        }
        if (headerFooterAdapter == null) {
            return;
        }
        headerFooterAdapter.removeFooter(footer);
    }

    @Override
    public int getFooterCount() {
        return headerFooterAdapter == null ? 0 : headerFooterAdapter.getFooterCount();
    }

    @Override
    public void setEmptyView(@NonNull View view) {
        emptyView = view;
        // emptyView is stored before this check, so getEmptyView returns the view even when this
        // call throws.
        if (headerFooterAdapter == null) {
            throw new IllegalArgumentException("should call setAdapter() first");
        }
        // The listener reads the emptyView field each time it fires, so a later setEmptyView with
        // a different view redirects the toggling to that view. When the wrapper reports empty,
        // this RecyclerView goes GONE and the empty view VISIBLE; otherwise the reverse.
        headerFooterAdapter.setEmptyViewListener(new EmptyViewListener() {
            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                if (emptyView != null) {
                    if (isEmpty) {
                        ExtendedRecyclerView.this.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        ExtendedRecyclerView.this.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    @Nullable
    public View getEmptyView() {
        return emptyView;
    }

    /**
     * Hands the load-more host to the wrapper. The refresh containers in this package pass
     * themselves here once both an adapter and a load-more listener are set.
     */
    public void setRefreshLoadMoreHost(LoadMoreView loadMoreViewHost) {
        if (headerFooterAdapter == null) {
            throw new IllegalArgumentException("should call setAdapter() first");
        }
        headerFooterAdapter.setLoadMoreHost(loadMoreViewHost);
    }
}
