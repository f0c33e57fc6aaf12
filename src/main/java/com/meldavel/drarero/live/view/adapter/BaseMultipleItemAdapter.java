/*
 * Base RecyclerView adapter that lays positions out as headerCount headers, then getContentCount()
 * content items, then footerCount footers. getItemViewType turns a position into an ITEM_TYPE
 * ordinal, and onCreateViewHolder turns that ordinal back into a call to the matching subclass
 * factory. The counts are plain fields, and the setters do not notify the RecyclerView of changes.
 */
package com.meldavel.drarero.live.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class BaseMultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected LayoutInflater inflater;
    protected int headerCount;
    protected int footerCount;

    public BaseMultipleItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**设置头部数量*/
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**设置尾部数量*/
    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    public int getFooterCount() {
        return this.footerCount;
    }

    public boolean isHeaderPosition(int pos) {
        // Example: with headerCount 2, content 5 and footerCount 1, positions 0–1 are headers, 2–6
        // are content, 7 is the footer and getItemCount returns 8.
        return this.headerCount != 0 && pos < headerCount;
    }

    public boolean isFooterPosition(int pos) {
        // The threshold uses the current getContentCount on every call, so it follows changes in
        // the content size.
        return this.footerCount != 0 && pos >= (headerCount + getContentCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are enum ordinals, so reordering ITEM_TYPE changes the numbers. A type
        // outside the three yields null.
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            return createHeaderViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            return createContentViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            return createFooterViewHolder(parent);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = getContentCount();
        int itemType;
        // Repeats the tests in isHeaderPosition and isFooterPosition, so those methods and this
        // one must change together.
        if (this.headerCount != 0 && position < headerCount) {
            //头部
            itemType = ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        } else if (footerCount != 0 && position >= (headerCount + itemCount)) {
            //底部
            itemType = ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
        } else {
            //主体部分
            itemType = ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        return (headerCount +
                getContentCount() +
                footerCount);
    }

    /**创建头部ViewHolder*/
    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);

    /**
     * 获取内容部分的Item条数
     * @return 内容部分的Item条数
     */
    public abstract int getContentCount();

    /**创建内容部分ViewHolder*/
    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent);
    /**创建尾部ViewHolder*/
    public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent);

    /**
     * Item的类型
     */
    public static enum ITEM_TYPE {
        /**
         * Ordinals 0, 1 and 2, in declaration order, are the view type values.
         */
        ITEM_TYPE_HEADER, //头部
        ITEM_TYPE_CONTENT, //内容
        ITEM_TYPE_BOTTOM //尾部
    }
}
