package tv.miroro.record.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GameTagBean;

/**
 * The game panel of the go-live screens: each category's name followed by its games, one per row.
 */
public class GameTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_GAME = 1;

    private final Context context;
    /**
     * Flattened rows: a DataBean for a category title, a GamesBean for a game.
     */
    private final List<Object> rows = new ArrayList<>();
    private OnGameClickListener onGameClickListener;

    public interface OnGameClickListener {
        void onGameClick(GameTagBean.DataBean.GamesBean info);
    }

    public GameTagAdapter(Context context) {
        this.context = context;
    }

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.onGameClickListener = listener;
    }

    public void setData(List<GameTagBean.DataBean> categories) {
        rows.clear();
        if (categories == null) {
            return;
        }
        for (GameTagBean.DataBean category : categories) {
            rows.add(category);
            if (category.getGames() != null) {
                rows.addAll(category.getGames());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof GameTagBean.DataBean ? TYPE_CATEGORY : TYPE_GAME;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CATEGORY) {
            View view = LayoutInflater.from(context).inflate(R.layout.csrec_game_category_tag_title, parent, false);
            return new TextHolder(view, (TextView) view.findViewById(R.id.csrec_category_title));
        }
        View view = LayoutInflater.from(context).inflate(R.layout.csrec_game_category_tag_item, parent, false);
        return new TextHolder(view, (TextView) view.findViewById(R.id.csrec_tag_tv));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        TextView text = ((TextHolder) holder).text;
        if (row instanceof GameTagBean.DataBean) {
            text.setText(((GameTagBean.DataBean) row).getCategoryName());
            holder.itemView.setOnClickListener(null);
        } else {
            final GameTagBean.DataBean.GamesBean game = (GameTagBean.DataBean.GamesBean) row;
            text.setText(game.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGameClickListener != null) {
                        onGameClickListener.onGameClick(game);
                    }
                }
            });
        }
    }

    private static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextHolder(View itemView, TextView text) {
            super(itemView);
            this.text = text;
        }
    }
}
