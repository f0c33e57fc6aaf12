/*
 * Butter Knife view binding for one share row holder: the constructor looks up three required
 * child views in the inflated row and stores them on the holder, and unbind clears them again.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class NewVideoBar$ShareAdapter$SharesViewHolder_ViewBinding implements Unbinder {
    private NewVideoBar.ShareAdapter.SharesViewHolder target;

    @UiThread
    public NewVideoBar$ShareAdapter$SharesViewHolder_ViewBinding(NewVideoBar.ShareAdapter.SharesViewHolder target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or has the wrong type, and the quoted field name
        // is what that error reports.
        target.rl_share = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'rl_share'", RelativeLayout.class);
        target.tv_share_desc = Utils.findRequiredViewAsType(source, R.id.tv_share_type, "field 'tv_share_desc'", TextView.class);
        target.mIvShareIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvShareIcon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read and cleared before the fields are, so a second unbind finds null and
        // throws instead of clearing twice.
        NewVideoBar.ShareAdapter.SharesViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_share = null;
        target.tv_share_desc = null;
        target.mIvShareIcon = null;
    }
}
