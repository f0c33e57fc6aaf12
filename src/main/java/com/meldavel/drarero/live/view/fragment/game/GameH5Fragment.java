/*
 * Inflates the H5 game layout and nothing more. initViews is empty, so the fragment holds no state
 * and any content comes from the layout itself.
 */
package com.meldavel.drarero.live.view.fragment.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseFragment;

public class GameH5Fragment extends BaseFragment {

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5_game, container, false);

		return view;
	}

	@Override
	protected void initViews() {
	}

}
