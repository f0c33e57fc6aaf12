/*
 * A RecyclerView adapter over an in-memory list of bitmaps, where each row is an image forced to a
 * fixed width. Callers append frames one at a time with addThumbnail, and each append refreshes
 * the whole list. recycleThumbnails releases the pixel memory of every stored bitmap.
 */
package tv.miroro.record.shortvideo.videoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    private LayoutInflater layoutInflater;
    private List<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Pixel width applied to every thumbnail image when its holder is created.
     */
    private int thumbWidth;

    public ThumbnailAdapter(Context context, int thumbWidth) {
        layoutInflater = LayoutInflater.from(context);
        this.thumbWidth = thumbWidth;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new ThumbHolder(layoutInflater.inflate(R.layout.video_thumb_item_layout, parent, false));
    }

    /**
     * Position i indexes straight into the list, so the list order is the display order.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((ThumbHolder) viewHolder).thumbView.setImageBitmap(thumbnails.get(i));
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    public void addThumbnail(Bitmap bitmap) {
        thumbnails.add(bitmap);
        // Every append refreshes the whole list, not just the new position.
        notifyDataSetChanged();
    }

    private final class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;

        ThumbHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            //set layout params
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
            lp.width = thumbWidth;
            thumbView.setLayoutParams(lp);
        }
    }

    public void recycleThumbnails() {
        for (int i = 0; i < thumbnails.size(); i++) {
            // Each bitmap is recycled, but the entries stay in the list, so getItemCount does not
            // change.
            thumbnails.get(i).recycle();
        }
    }
}
