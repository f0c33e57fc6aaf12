/*
 * Shows a two-column grid of followed items held in FollowLivePresenter.follows, with an optional
 * header row, a footer row, pull-to-refresh and paging. Reloads come from several places: resume
 * and visibility changes through refreshIfExpired's five-minute window, event-bus events, a
 * successful return from request 10003, and the empty view's retry; each of these calls
 * presenter.loadFollowed(true). lastRefreshTime is state shared by those paths, and zero means no
 * load has happened yet. The presenter reports progress through showViewState codes. The fragment
 * registers on EventBus in createView and unregisters in onDestroyView, and the host activity must
 * implement StringCallback.
 */
package com.meldavel.drarero.live.view.fragment.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.presenter.follow.FollowLivePresenter;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.ui.Activity_Common;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.toolkit.StringCallback;
import com.meldavel.drarero.live.view.adapter.FollowListAdapter;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import in.srain.cube.views.ptr.PtrUIHandler;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.adapterview.refreshheader.CustomRefreshHeader;

public class FollowLiveFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * 300000 ms is five minutes; refreshIfExpired reloads only when more than this has passed
	 * since lastRefreshTime.
	 */
	private static final long				REFRESH_INTERVAL = 300000L;
	private PtrRefreshRecyclerView			recyclerView;
	private FollowListAdapter				adapter;
	private FollowLivePresenter				presenter;
	private LinearLayout					loadingLayout;
	private EmptyLoadingView				emptyView;
	private StringCallback					callback;
	private View							headerView, footerView;
	/**
	 * loadingMore is set by pull-to-refresh, autoRefresh and a successful activity result; while
	 * it is set, state 1 is ignored, and the next state 2 stops the refresh indicator and clears
	 * it.
	 */
	private boolean							loadingMore      = false;
	private boolean							firstLoad        = true;
	private long							lastRefreshTime  = 0;

	@Override public void onCreate (@Nullable Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		presenter = new FollowLivePresenter ();
	}

	@Override protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate (R.layout.fragment_home_follow, container, false);
		recyclerView = (PtrRefreshRecyclerView) view.findViewById (R.id.follow_live_recycler_view);
		loadingLayout = (LinearLayout) view.findViewById (R.id.ll_loading);
		emptyView = (EmptyLoadingView) view.findViewById (R.id.empty_view);
		headerView = inflater.inflate (R.layout.header_home_follow, recyclerView, false);
		footerView = inflater.inflate (R.layout.footer_home_follow, recyclerView, false);
		CustomRefreshHeader mRefreshView = new CustomRefreshHeader (context);
		recyclerView.setHeaderView (mRefreshView);
		recyclerView.addPtrUIHandler ((PtrUIHandler) mRefreshView);
		recyclerView.setFooterView (new DefaultLoadMoreView (context));
		recyclerView.showRefreshing (true);
		recyclerView.setRefreshListener (new RefreshListener ()
		{
			@Override public void onRefresh ()
			{
				loadingMore = true;
				presenter.loadFollowed (true);
			}
		});
		recyclerView.setLoadMoreListener (new LoadMoreListener ()
		{
			@Override public void onLoadMore ()
			{
				presenter.loadFollowed (false);
			}
		});
		emptyView.setOnEmptyClickListener (new View.OnClickListener ()
		{
			@Override public void onClick (View v)
			{
				firstLoad = true;
				presenter.loadFollowed (true);
			}
		});
		adapter = new FollowListAdapter (context, presenter.follows, new OnItemClickListener<Object> ()
		{
			@Override public void onItemClick (View v, Object data, String clickTag, String extraInfo)
			{
				// A click on iv_apply is kept apart; a click on any other view opens the item.
				if (v.getId () != R.id.iv_apply)
				{
					JSONObject params = null;
					// A ListItem opens as it is with null params; a RoomInfo is turned into a type
					// "1" ListItem keyed by roomTitle, with its subtitle passed as "_thumb".
					if (data instanceof ListItem)
					{
						ListItem item = (ListItem) data;
						KasUtil.openListItem (context, item, params);
					}
					else if (data instanceof RoomInfo)
					{
						RoomInfo item = (RoomInfo) data;
						ListItem temp = new ListItem ();
						temp.targetKey = (item.roomTitle);
						temp.type = "1";
						params = KasUtil.toJsonObject ("_fromView", "4", "_thumb", item.subtitle);
						KasUtil.openListItem (context, temp, params);
					}
				}
				else
				{
					if(data instanceof ListItem){
						ListItem item = (ListItem) data;
						if("9".equals (item.type))
						{}
					}

				}
			}
		});
		recyclerView.setAdapter (adapter);
		// The span count of 2 matches the 2 that the lookup returns for header and footer rows, so
		// those rows fill a whole line.
		GridLayoutManager glm = new GridLayoutManager (context, 2);
		glm.setSpanSizeLookup (new GridLayoutManager.SpanSizeLookup ()
		{
			@Override public int getSpanSize (int position)
			{
				// Header and footer rows span the full width
				return (recyclerView.isHeaderPosition (position) || recyclerView.isFooterPosition (position)) ? 2 : 1;
			}
		});
		recyclerView.setLayoutManager (glm);
		// A footer click goes to onClick, which opens the Activity_Common page.
		footerView.setOnClickListener (this);
		// Registration here is paired with unregister in onDestroyView, so event handlers run only
		// while the view exists.
		EventBus.register(this);
		return view;
	}

	@Override protected void initViews ()
	{
		// Only attaches; the first load comes later from refreshIfExpired, and the visibility path
		// runs only once isViewAttached is true.
		presenter.attachView (this);
	}

	@Override public void onResume ()
	{
		super.onResume ();
		refreshIfExpired ();
	}

	@Override public void onDestroyView ()
	{
		EventBus.unregister(this);
		presenter.detachView ();
		super.onDestroyView ();
	}

	@Override public void setUserVisibleHint (boolean isVisibleToUser)
	{
		super.setUserVisibleHint (isVisibleToUser);

		// Becoming visible checks the refresh window, and becoming hidden stamps the time, so the
		// five minutes count from when the page was last seen.
		if(isVisibleToUser && presenter != null && presenter.isViewAttached ())
		{
			refreshIfExpired ();
		}else if(!isVisibleToUser && presenter != null && presenter.isViewAttached ()){
			lastRefreshTime = System.currentTimeMillis ();
		}
	}

	@Override
	public void onPause(){
		super.onPause ();
		// Stamps only when a load has already happened, which keeps zero meaning "never loaded" so
		// the next resume still loads at once.
		if(lastRefreshTime != 0L)
			lastRefreshTime = System.currentTimeMillis ();
	}

	@Override public void onAttach (Context context)
	{
		super.onAttach (context);
		// Throws ClassCastException if the host activity does not implement StringCallback.
		callback = (StringCallback) getActivity ();
	}

	@Override public void onClick (View v)
	{
		if(v.getId () == R.id.footer_home_follow || v.getId () == R.id.tv_empty)
		{
			JSONObject params = new JSONObject ();
			try
			{
				// The parameters go out as JSON under "mParameter"; the 10003 request code is
				// matched again in onActivityResult.
				params.put (Activity_Common.KEY_PARAM1, Activity_Common.TYPE_FAVORITE);
			}
			catch (JSONException e)
			{
				e.printStackTrace ();
			}
			Intent intent = new Intent (context, Activity_Common.class);
			intent.putExtra ("mParameter", params.toString ());
			startActivityForResult (intent, 10003);
			KasUtil.overridePageAnim (context, true);
		}
	}

	@Override public void showViewState (int what)
	{
		switch (what)
		{
			// States 3, 4 and 6 show loadingLayout with the empty view set to that code, and hide
			// the grid.
			case 3:
			case 4:
				loadingLayout.setVisibility (View.VISIBLE);
				emptyView.setState (what);
				recyclerView.setVisibility (View.GONE);
				break;
			case 2:
				if (loadingMore)
				{
					recyclerView.stopRefresh ();
					loadingMore = false;
				}
				firstLoad = false;
				loadingLayout.setVisibility (View.GONE);
				recyclerView.setVisibility (View.VISIBLE);
				recyclerView.showLoading ();
				break;
			case 1:
				if (loadingMore)
				{
					break;
				}
				// Only the first load, or a retry from the empty view, swaps the grid for the
				// loading layout.
				if (firstLoad)
				{
					loadingLayout.setVisibility (View.VISIBLE);
					emptyView.setState (1);
					recyclerView.setVisibility (View.GONE);
				}
				break;
			case 6:
				loadingLayout.setVisibility (View.VISIBLE);
				emptyView.setState (what);
				recyclerView.setVisibility (View.GONE);
				break;
			// State 7 also adds the footer through setEmptyView if it is not already there.
			case 7:
				ToastUtils.showShort (context, R.string.str_nomoredata);
				recyclerView.setLoadMoreEnabled (false);
				if (!recyclerView.containsFooter (footerView))
				{
					recyclerView.setEmptyView (footerView);
				}
				break;
			case 8:
				recyclerView.setLoadMoreEnabled (true);
				break;
		}
	}

	@Subscribe
	public void onRefreshSubscribeEvent (NamedFlag event)
	{
		// Events that arrive after the context is gone are dropped.
		if (isContextGone ())
		{
			return;
		}
		// Any NamedFlag event forces a reload and restarts the refresh window, whatever the time
		// since the last load.
		if (presenter != null)
		{
			presenter.loadFollowed (true);
			lastRefreshTime = System.currentTimeMillis ();
		}
	}

	@Subscribe public void onMessageEvent (BusEvent event)
	{
		if (isContextGone ())
		{
			return;
		}
		// Only a type 6 event whose data is Boolean true starts autoRefresh; any other data is
		// ignored.
		if (event.type == 6)
		{
			Object data = event.data;
			if (data instanceof Boolean)
			{
				if ((Boolean) data)
				{
					autoRefresh ();
				}
			}
		}
	}

	/**
	 * The contains checks stop repeated calls from adding the header or footer twice; the adapter
	 * is notified afterwards because the rows shift.
	 */
	public void setHeaderFooterVisible (boolean showHeader, boolean showFooter)
	{
		if (showHeader)
		{
			if (!recyclerView.containsHeader (headerView))
			{
				recyclerView.addHeader (headerView);
			}
		}
		else
		{
			recyclerView.detachHeader (headerView);
		}
		if (showFooter)
		{
			if (!recyclerView.containsFooter (footerView))
			{
				recyclerView.setEmptyView (footerView);
			}
		}
		else
		{
			// Hiding the footer detaches it.
			recyclerView.detachFooter (footerView);
		}
		adapter.notifyDataSetChanged ();
		initFacebookShare ();
	}

	public void initFacebookShare ()
	{
		StringUtils.isEmpty (presenter.follows);
	}

	// Reloads only for a logged-in user and when the last refresh is older than REFRESH_INTERVAL
	private void refreshIfExpired ()
	{
		if(presenter == null)
			return;
		// Logged-out users are never loaded here, and the stamp is left as it is.
		if (LoginManager.getInstance ().hasUser ())
		{
			long now = System.currentTimeMillis ();
			// Example: with lastRefreshTime 1000000 and now 1400000, the gap is 400000, more than
			// 300000, so it reloads; with now 1200000 it does not reload but still moves the
			// stamp, so the window counts from the latest check.
			if (lastRefreshTime == 0L)
			{
				presenter.loadFollowed (true);
				lastRefreshTime = now;
			}
			else if (now - lastRefreshTime > REFRESH_INTERVAL)
			{
				presenter.loadFollowed (true);
				lastRefreshTime = now;
			}
			else
			{
				lastRefreshTime = now;
			}
		}
	}
	public void autoRefresh ()
	{
		if (recyclerView != null)
		{
			// Returns early while a refresh is already running, so startRefresh is not issued
			// twice.
			if (recyclerView.isRefreshing ())
			{
				return;
			}
			// Marks the refresh so the next state 2 calls stopRefresh.
			loadingMore = true;
			recyclerView.scrollToPosition (0);
			recyclerView.startRefresh ();
		}
	}

	@Override public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);
		if (requestCode == 10003)
		{
			// Only RESULT_OK reloads; loadingMore makes the following state 2 stop the refresh
			// indicator.
			if(resultCode == Activity.RESULT_OK && presenter != null){
				loadingMore = true;
				presenter.loadFollowed (true);
			}
		}
	}

	@Override public void showRequestError (boolean isDataEmpty, int flag, String errorMsg)
	{
		super.showRequestError (isDataEmpty, flag, errorMsg);
		// As in the tip list, an error that arrives while data is already shown ends the list with
		// showNoMore.
		if (!isDataEmpty && recyclerView != null)
		{
			recyclerView.showNoMore ();
		}
	}
}
