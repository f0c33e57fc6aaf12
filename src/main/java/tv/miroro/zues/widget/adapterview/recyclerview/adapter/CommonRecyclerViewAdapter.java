package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.PositionLongClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 单一行布局的通用 adapter：子类在 {@link #bind} 里用 {@link ViewHolder} 填数据。
 * 点整行、以及 setClickListener 登记的子视图，回调 PositionClickListener(view, 位置)；
 * 位置是 RecyclerView 里的位置（含 header）。
 */
public abstract class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewAdapter.ViewHolder> {

    protected final List<T> data;
    private final int layoutResId;
    private final PositionClickListener clickListener;
    private final PositionLongClickListener longClickListener;

    public CommonRecyclerViewAdapter(List<T> data, int layoutResId, PositionClickListener clickListener) {
        this(data, layoutResId, clickListener, null);
    }

    public CommonRecyclerViewAdapter(List<T> data, int layoutResId, PositionClickListener clickListener,
                                     PositionLongClickListener longClickListener) {
        this.data = data;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public abstract void bind(ViewHolder holder, T item);

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        holder.clickListener = clickListener;
        holder.longClickListener = longClickListener;
        if (clickListener != null) {
            itemView.setOnClickListener(holder.clickHandler);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bind(holder, getItem(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private PositionClickListener clickListener;
        private PositionLongClickListener longClickListener;

        private final SparseArray<View> views = new SparseArray<>();

        final View.OnClickListener clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPositionClick(v, getAdapterPosition());
                }
            }
        };

        private final View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener != null && longClickListener.onItemLongClick(v, getAdapterPosition());
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            TextView view = getView(id);
            view.setText(text);
            return this;
        }

        public ViewHolder setImageResource(int id, int resId) {
            ImageView view = getView(id);
            view.setImageResource(resId);
            return this;
        }

        public ViewHolder setImage(int id, String url, int placeholder) {
            return setImage(id, url, placeholder, 0, 0);
        }

        public ViewHolder setImage(int id, String url, int placeholder, int width, int height) {
            FrescoThumbnailView view = getView(id);
            view.loadFallbackResized(url, placeholder, width, height);
            return this;
        }

        public ViewHolder setVisible(boolean visible, int... ids) {
            for (int id : ids) {
                getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        /**
         * 这些子视图的点击回调 PositionClickListener
         */
        public ViewHolder setClickListener(int... ids) {
            for (int id : ids) {
                getView(id).setOnClickListener(clickHandler);
            }
            return this;
        }

        /**
         * 这些子视图的长按回调 PositionLongClickListener
         */
        public ViewHolder setLongClickListener(int... ids) {
            for (int id : ids) {
                getView(id).setOnLongClickListener(longClickHandler);
            }
            return this;
        }
    }
}
