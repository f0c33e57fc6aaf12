package com.meldavel.drarero.live.widget.HorBannerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.widget.post.PostView;

/**
 * 横向轮播 banner: 用 {@link PostView} 展示面板的子项, 点击回调 BannerClickListener
 */
public class MZBannerView extends PostView {

    private BannerClickListener bannerClickListener;

    public MZBannerView(Context context) {
        super(context);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    public void setData(PannelItem pannelItem) {
        if (pannelItem == null) return;
        setItems(pannelItem.items, null, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                if (bannerClickListener != null) {
                    bannerClickListener.onBannerClick(view, position, item);
                }
            }
        });
    }

    public interface BannerClickListener {
        void onBannerClick(View view, int position, Object item);
    }
}
