/*
 * Hosts HomeLiveFragment as a child fragment and passes visibility hints and refresh requests down
 * to it, doing nothing once the child reference has been cleared in onCleanup.
 */
package com.meldavel.drarero.live.view.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.ClearEditText;

/**
 * 首页Fragment
 */
public class HomeMainFragment extends BaseFragment {

    private HomeLiveFragment liveFragment;
    private ClearEditText searchInput;

    @Override
    protected View createView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.fragment_home_main, container, false );

        liveFragment = new HomeLiveFragment();
        // commitAllowingStateLoss lets the child be placed even if state has already been saved.
        getChildFragmentManager().beginTransaction().replace( R.id.home_content, liveFragment ).commitAllowingStateLoss();

        return view;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCleanup() {
        liveFragment = null;
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser ) {
        super.setUserVisibleHint( isVisibleToUser );
        if ( liveFragment != null ) {
            liveFragment.setUserVisibleHint( isVisibleToUser );
        }
    }

    /**
     * showIndicate maps to HomeLiveFragment.refreshData's showPanner flag, choosing a spinner
     * reload or a quiet load.
     */
    public void refreshLive( boolean showIndicate ) {
        if ( liveFragment != null ) {
            liveFragment.refreshData( showIndicate );
        }
    }


}
