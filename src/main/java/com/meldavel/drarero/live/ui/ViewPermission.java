/*
 * Fragment that only inflates the permission request layout and sets up no views of its own.
 */
package com.meldavel.drarero.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseFragment;

public class ViewPermission extends BaseFragment {

  @Override
  protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Passing false leaves attaching the view to container to the fragment system, not the
    // inflater.
    return inflater.inflate(R.layout.fragment_permission_request, container, false);
  }

  @Override
  protected void initViews() {

  }
}
