/*
 * Loads like messages page by page into likes and drives LikesActivity's view state. cursor
 * carries the paging position between calls: refresh empties it, and each successful response
 * replaces it with the parser's tag. Failures and error codes end in showRequestError.
 */
package com.meldavel.drarero.live.presenter;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.MessageParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.activity.LikesActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * Description :点赞列表
 */
@SuppressWarnings("unused")
public class LikesPresenter extends BasePresenter<LikesActivity>{

    public List<Object> likes = new ArrayList<>();

    /**
     * Empty means the first page.
     */
    private String cursor = "";

    public void loadLikes( final boolean refresh ) {
        if (refresh) {
            cursor = "";
        }

        HttpManager.getInstance().getLikeMessages( cursor, new ResultCallback() {
            @Override
            public void onStart() {
				if (!isViewAttached()){
					return;
				}
				view.showViewState(1);
            }

            @Override
            public void onSuccess( String url, JSONObject response ) {
				// Uses view only while it is still attached when the response arrives.
				if (!isViewAttached()){
					return;
				}
				view.showViewState(2);

				ApiResponse result = MessageParser.parseLikeFlowList( response );
				int code = result.code;
				String msg = result.message;
				// A nonzero code or null data is routed to onFailure, so it shares the failure
				// display.
				if (code != 0 || result.data == null) {
					this.onFailure( code, msg );
					return;
				}
				// cursor still holds the value this request used, so an empty one marks a first
				// page and the old likes are cleared before new ones are added.
				if (StringUtils.isEmpty(cursor)) {
					likes.clear();
				}
				List<Object> addLikes = (List<Object>) result.data;

				// An empty page shows state 6 when no likes are held at all and state 7 otherwise.
				// The list is refreshed only when rows were added.
				if (StringUtils.isEmpty( addLikes )) { // 已经是最后一页
					if (StringUtils.isEmpty( likes )) {
						view.showViewState( 6 );
					} else {
						view.showViewState( 7 );
					}
				} else {
					likes.addAll( addLikes );
					view.refreshList();
				}
				// The cursor is replaced even after an empty page.
				cursor = result.tag;
			}

            @Override
            public void onFailure( int error, String msg ) {
				if(!isViewAttached()){
					return;
				}
				view.showViewState(2);
				// showRequestError receives whether likes is empty, together with the error code
				// and message.
				view.showRequestError(StringUtils.isEmpty(likes), error, msg);
            }
        } );
    }
}
