package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.zues.widget.adapterview.EmptyViewListener;
import tv.miroro.zues.widget.adapterview.LoadMoreView;

/**
 * 包在真正的 adapter 外面，在前后加 header / footer 视图。
 * 内部数据变化时：通知 {@link EmptyViewListener} 是否为空，并把内部条数交给加载更多的宿主
 * （{@link LoadMoreView#setState(int)}，由它决定是否显示加载更多 footer、结束本次加载）。
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private RecyclerView.Adapter innerAdapter;
    private final List<View> headers = new ArrayList<>();
    private final Map<View, Integer> fixedTypes = new HashMap<>();
    private int nextHeaderType = TYPE_HEADER_BASE;
    private final List<View> footers = new ArrayList<>();
    private int nextFooterType = TYPE_FOOTER_BASE;
    private EmptyViewListener emptyViewListener;
    private LoadMoreView loadMoreHost;
    private Boolean lastEmpty;

    private final RecyclerView.AdapterDataObserver innerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
            onInnerDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            onInnerDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            onInnerDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        setInnerAdapter(adapter);
    }

    public void setInnerAdapter(RecyclerView.Adapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(innerObserver);
        }
        innerAdapter = adapter;
        if (innerAdapter != null) {
            innerAdapter.registerAdapterDataObserver(innerObserver);
        }
        lastEmpty = null;
        notifyDataSetChanged();
        onInnerDataChanged();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public void setEmptyViewListener(EmptyViewListener listener) {
        emptyViewListener = listener;
        lastEmpty = null;
        onInnerDataChanged();
    }

    public void setLoadMoreHost(LoadMoreView host) {
        loadMoreHost = host;
    }

    /**
     * 重新开始（下拉刷新时）：去掉加载更多 footer，结束未完成的加载
     */
    public void reset() {
        if (loadMoreHost != null) {
            loadMoreHost.setState(0);
        }
    }

    private int getInnerCount() {
        return innerAdapter == null ? 0 : innerAdapter.getItemCount();
    }

    private void onInnerDataChanged() {
        int count = getInnerCount();
        boolean empty = count == 0;
        if (emptyViewListener != null && (lastEmpty == null || lastEmpty != empty)) {
            lastEmpty = empty;
            emptyViewListener.onEmptyStateChanged(empty);
        }
        if (loadMoreHost != null) {
            loadMoreHost.setState(count);
        }
    }

    public void addHeader(@NonNull View header) {
        addHeaderAt(header, headers.size());
    }

    public void addHeaderAt(@NonNull View header, int index) {
        if (headers.contains(header)) {
            return;
        }
        index = Math.max(0, Math.min(index, headers.size()));
        headers.add(index, header);
        fixedTypes.put(header, nextHeaderType++);
        notifyItemInserted(index);
    }

    public boolean containsHeader(View header) {
        return headers.contains(header);
    }

    public boolean removeHeader(View header) {
        int index = headers.indexOf(header);
        if (index < 0) {
            return false;
        }
        headers.remove(index);
        fixedTypes.remove(header);
        notifyItemRemoved(index);
        return true;
    }

    public boolean isHeaderPosition(int position) {
        return position >= 0 && position < headers.size();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void addFooter(@NonNull View footer) {
        addFooterAt(footer, footers.size());
    }

    public void addFooterAt(@NonNull View footer, int index) {
        if (footers.contains(footer)) {
            return;
        }
        index = Math.max(0, Math.min(index, footers.size()));
        footers.add(index, footer);
        fixedTypes.put(footer, nextFooterType++);
        notifyItemInserted(headers.size() + getInnerCount() + index);
    }

    public boolean containsFooter(View footer) {
        return footers.contains(footer);
    }

    public boolean removeFooter(View footer) {
        int index = footers.indexOf(footer);
        if (index < 0) {
            return false;
        }
        footers.remove(index);
        fixedTypes.remove(footer);
        notifyItemRemoved(headers.size() + getInnerCount() + index);
        return true;
    }

    public boolean isFooterPosition(int position) {
        int start = headers.size() + getInnerCount();
        return position >= start && position < start + footers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + getInnerCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return fixedTypes.get(headers.get(position));
        }
        if (isFooterPosition(position)) {
            return fixedTypes.get(footers.get(position - headers.size() - getInnerCount()));
        }
        return innerAdapter.getItemViewType(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return innerAdapter.getItemId(position - headers.size());
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (Map.Entry<View, Integer> fixed : fixedTypes.entrySet()) {
            if (fixed.getValue() == viewType) {
                return new FixedViewHolder(detach(fixed.getKey()));
            }
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - headers.size(), payloads);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            // header / footer 占满一行
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position) || isFooterPosition(position)) {
                        return grid.getSpanCount();
                    }
                    return inner == null ? 1 : inner.getSpanSize(position - headers.size());
                }
            });
        }
        if (innerAdapter != null) {
            innerAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedViewHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            return;
        }
        innerAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
