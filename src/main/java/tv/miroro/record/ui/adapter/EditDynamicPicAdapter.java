package tv.miroro.record.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.zues.utils.StringUtils;
import tv.galleryfinal.model.PhotoInfo;

/**
 * The photo grid of the moment editors: the chosen photos, then an "add" cell while fewer than the
 * maximum are chosen. A photo cell carries its position as the view tag for the preview listener.
 */
public class EditDynamicPicAdapter extends RecyclerView.Adapter<EditDynamicPicAdapter.PicHolder> {
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;

    private final View.OnClickListener addListener;
    private final View.OnClickListener photoListener;
    private final List<PhotoInfo> photos = new ArrayList<>();
    private int maxCount = 9;

    public EditDynamicPicAdapter(View.OnClickListener addListener, View.OnClickListener photoListener) {
        this.addListener = addListener;
        this.photoListener = photoListener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPhotos(List<PhotoInfo> selected) {
        photos.clear();
        if (selected != null) {
            photos.addAll(selected);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size() < maxCount ? photos.size() + 1 : photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < photos.size() ? TYPE_PHOTO : TYPE_ADD;
    }

    @Override
    public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ImageView imageView = new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_width) * 2 / 3;
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PicHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PicHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        if (getItemViewType(position) == TYPE_ADD) {
            imageView.setImageResource(R.drawable.csrec_record_video_info_defaul_icon);
            imageView.setTag(null);
            imageView.setOnClickListener(addListener);
        } else {
            String path = photos.get(position).getPhotoPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            imageView.setImageBitmap(StringUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path, options));
            imageView.setTag(position);
            imageView.setOnClickListener(photoListener);
        }
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        PicHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A fixed-column grid for this adapter's cells.
     */
    public class DynamicPicLayoutManager extends GridLayoutManager {
        public DynamicPicLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
    }
}
