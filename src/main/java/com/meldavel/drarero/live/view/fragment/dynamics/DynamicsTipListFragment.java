/*
 * Shows a pull-to-refresh, paged list of tips for one timeline, whose id comes in through the
 * fragment arguments. The adapter and its click handler both read presenter.tips, the list that
 * DynamicsTipPresenter fills, and refreshList tells the adapter that the list has changed.
 * Pull-to-refresh, load-more and the empty view's retry all call presenter.loadTips, and the
 * presenter reports progress back as numeric codes through showViewState. The presenter is created
 * in onCreate, attached at the end of createView, and detached in onDestroyView.
 */
package com.meldavel.drarero.live.view.fragment.dynamics;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.presenter.dynamics.DynamicsTipPresenter;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.TipBean;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class DynamicsTipListFragment extends BaseFragment
{
	private EmptyLoadingView				emptyView;
	private PtrRefreshRecyclerView			recyclerView;
	private CommonRecyclerViewAdapter<TipBean>	adapter;
	private DynamicsTipPresenter			presenter;
	/**
	 * Set by pull-to-refresh. While it is set, state 1 leaves the views alone. The next state 2
	 * calls stopRefresh and clears it.
	 */
	private boolean							loadingMore = false;
	private boolean							firstLoad   = true;

	/**
	 * Stores the id under "timelineid", the key onCreate reads back; without these arguments
	 * getArguments returns null and onCreate throws.
	 */
	public static DynamicsTipListFragment newInstance (String timelineId)
	{
		DynamicsTipListFragment f = new DynamicsTipListFragment ();
		Bundle bundle = new Bundle();
		bundle.putString ("timelineid", timelineId);
		f.setArguments (bundle);
		return f;
	}

	@Override
	public void onCreate (@Nullable Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		Bundle arg = getArguments ();
		// The presenter is created before the view so that createView can hand its tips list
		// straight to the adapter.
		presenter = new DynamicsTipPresenter (arg.getString ("timelineid"));
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate (R.layout.fragment_single_recyclerview_with_title, container, false);
		((TextView) view.findViewById (R.id.tittle_name)).setText (context.getString (R.string.gift_list_tilte));
		recyclerView = (PtrRefreshRecyclerView) view.findViewById (R.id.recycler_view);
		emptyView = (EmptyLoadingView) view.findViewById (R.id.empty_view);
		recyclerView.setUpDefault ();
		adapter = new CommonRecyclerViewAdapter<TipBean> (presenter.tips, R.layout.item_gift_list, new PositionClickListener ()
		{
			@Override public void onPositionClick (View view, int position)
			{
				List<TipBean> list = presenter.tips;

				// Ignores a position that falls outside the current list.
				if (position >= 0 && position < list.size ())
				{
					TipBean bean = list.get (position);

					// Builds a ListItem keyed on the sender's uid with type "5" and hands it, with
					// a log object, to KasUtil.openListItem.
					ListItem item = new ListItem ();
					item.targetKey = bean.sender.uid;
					item.type = "5";
					JSONObject log = KasUtil.toJsonObject ("_fromView", "7", "categoryname", "打赏列表");
					KasUtil.openListItem (context, item, log);
				}
			}
		})
		{
			@Override public void bind (CommonRecyclerViewAdapter.ViewHolder holder, TipBean data)
			{
				int resId, bigResId;
				// Any gender other than exactly "female", including null, gets the default male
				// icons.
				if ("female".equals (data.sender.gender))
				{
					resId = R.drawable.default_user_icon_f;
					bigResId = R.drawable.user_female_big;
				}
				else
				{
					resId = R.drawable.default_user_icon;
					bigResId = R.drawable.user_man_big;
				}
				holder
						.setImage (R.id.iv_image, data.sender.avatar, resId, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH)
						.setText (R.id.tv_bottom, NumberFormatUtils.format (data.amount));
				TextView tv = (TextView) holder.getView (R.id.tv_name);
				SpanBuilder builder = new SpanBuilder ();
				// The name shows the nickname followed by an inline drawable chosen by the gender
				// check above.
				builder.append (data.sender.nickname).appendDrawable (context, bigResId);
				tv.setText (builder);
				tv = (TextView) holder.getView (R.id.tv_count);
				// The plural quantity comes from KasUtil.parseTypeFlag applied to the same string
				// that is formatted for display.
				tv.setText (context
									.getResources ()
									.getQuantityString (R.plurals.tip_count, KasUtil.parseTypeFlag (String.valueOf (data.tipCount)), NumberFormatUtils
											.format (String.valueOf (data.tipCount))));
			}
		};
		recyclerView.setAdapter (adapter);
		recyclerView.setLoadMoreListener (new LoadMoreListener ()
		{
			@Override public void onLoadMore ()
			{
				presenter.loadTips (false);
			}
		});
		recyclerView.setRefreshListener (new RefreshListener ()
		{
			@Override public void onRefresh ()
			{
				loadingMore = true;
				presenter.loadTips (true);
			}
		});
		emptyView.setOnEmptyClickListener (new View.OnClickListener ()
		{
			public void onClick (View view)
			{
				// Retrying from the empty view sets firstLoad again, so the next state 1 hides the
				// list and puts the empty view into state 1.
				firstLoad = true;
				presenter.loadTips (true);
			}
		});
		view.findViewById (R.id.back_icon).setOnClickListener (new View.OnClickListener ()
		{
			@Override public void onClick (View v)
			{
				((Activity) context).finish ();
			}
		});
		// Attaches only once the adapter and every listener exist, because presenter callbacks
		// reach showViewState and refreshList, which use them.
		presenter.attachView (this);
		return view;
	}

	@Override protected void initViews ()
	{
		// With no network, no request is made and state 3 goes straight to the empty view, whose
		// click handler can retry.
		if (ScreenUtils.isNetworkAvailable ())
		{
			presenter.loadTips (true);
		}
		else
		{
			showViewState (3);
		}
	}

	@Override public void onDestroyView ()
	{
		presenter.detachView ();
		super.onDestroyView ();
	}

	@Override public void showViewState (int what)
	{
		switch (what)
		{
			// States 3 to 6 replace the list with the empty view and pass the same code on to its
			// setState.
			case 3:
			case 4:
			case 5:
			case 6:
				recyclerView.setVisibility (View.GONE);
				emptyView.setVisibility (View.VISIBLE);
				emptyView.setState (what);
				break;
			// State 2 ends any pending pull-to-refresh, clears firstLoad so later state 1 calls
			// are ignored, and shows the list.
			case 2:
				if (loadingMore)
				{
					recyclerView.stopRefresh ();
					loadingMore = false;
				}
				firstLoad = false;
				recyclerView.setVisibility (View.VISIBLE);
				emptyView.setVisibility (View.GONE);
				recyclerView.showLoading ();
				break;
			case 1:
				if (loadingMore)
				{
					break;
				}
				// Only the first load, or a retry from the empty view, hides the list; a state 1
				// after that leaves the list on screen.
				if (firstLoad)
				{
					recyclerView.setVisibility (View.GONE);
					emptyView.setState (1);
				}
				break;
			// State 7 shows a toast and turns load-more off; state 8 turns it back on.
			case 7:
				ToastUtils.showShort (context, R.string.str_nomoredata);
				recyclerView.setLoadMoreEnabled (false);
				break;
			case 8:
				recyclerView.setLoadMoreEnabled (true);
				break;

		}
	}

	@Override protected void onCleanup ()
	{
		// After this, showRequestError's null check is what stops it touching the released list.
		this.recyclerView = null;
		this.emptyView = null;
		this.adapter = null;
		this.presenter = null;
	}

	public void refreshList ()
	{
		adapter.notifyDataSetChanged ();
	}

	@Override public void showRequestError (boolean isDataEmpty, int flag, String errorMsg)
	{
		super.showRequestError (isDataEmpty, flag, errorMsg);
		// Beyond the base handling, an error that arrives while data is already shown ends the
		// list with showNoMore.
		if (!isDataEmpty && recyclerView != null)
		{
			recyclerView.showNoMore ();
		}
	}
}
