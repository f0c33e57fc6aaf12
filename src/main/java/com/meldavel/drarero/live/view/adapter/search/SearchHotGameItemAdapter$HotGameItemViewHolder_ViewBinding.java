/*
 * Connects the four view fields of the hot-game cell holder to views found by id in the cell
 * layout, and clears them again on unbind. The constructor does every lookup at once, so a layout
 * missing any of these ids fails while the holder is being built, not on its first bind.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SearchHotGameItemAdapter$HotGameItemViewHolder_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; once it is null, the binding counts as released.
     */
    private SearchHotGameItemAdapter.HotGameItemViewHolder target;

    @UiThread
    public SearchHotGameItemAdapter$HotGameItemViewHolder_ViewBinding(SearchHotGameItemAdapter.HotGameItemViewHolder target, View source) {
        this.target = target;

        target.mCover = Utils.findRequiredViewAsType(source, R.id.search_fv_game_cover, "field 'mCover'", FrescoThumbnailView.class);
        target.mIconMark = Utils.findRequiredViewAsType(source, R.id.search_iv_game_mark, "field 'mIconMark'", FrescoThumbnailView.class);
        target.mGameName = Utils.findRequiredViewAsType(source, R.id.search_tv_game_name, "field 'mGameName'", TextView.class);
        target.mRootView = Utils.findRequiredView(source, R.id.rootview, "field 'mRootView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchHotGameItemAdapter.HotGameItemViewHolder target = this.target;
        // A second unbind lands here because the first one already nulled the reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCover = null;
        target.mIconMark = null;
        target.mGameName = null;
        target.mRootView = null;
    }
}
