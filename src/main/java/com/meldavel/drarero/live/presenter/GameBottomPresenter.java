/*
 * Backs the bottom panel of a game player view. It loads and pages comments for a room, loads
 * activity data and tips, and sends follow, like, comment and delete requests through HttpManager.
 * The constructor takes roomId, liveId and playerInfo from the PlayInfoManager. Later results are
 * written back into playerInfo (comment count, like count, subscription) so it follows the server.
 * breakpoint, comments and selectedCommentId hold the paging and reply state shared by
 * loadComments, selectComment, sendComment and deleteComment, and callbacks that use the view
 * first check isViewAttached.
 */
package com.meldavel.drarero.live.presenter;

import android.view.View;

import com.meldavel.drarero.live.constants.ActivityData;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GamePlayerInfo;
import com.meldavel.drarero.live.constants.TimeLineComment;
import com.meldavel.drarero.live.constants.TipBean;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.PlayInfoManager;
import com.meldavel.drarero.live.player.ui.GameViewBottomFragment;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.toolkit.a.EventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.StringUtils;

@SuppressWarnings("unused")
public class GameBottomPresenter extends BasePresenter<GameViewBottomFragment> {

    /**
     * Replaced wholesale with activityData.tips on each successful loadDetail.
     */
    public List<TipBean> tips = new ArrayList<>();

    /**
     * Paging cursor for loadComments. Empty means the first page, and after each successful
     * response it takes the tag returned by the parser.
     */
    private String breakpoint = "";
    /**
     * Accumulated comment pages. It is cleared when a first page arrives, appended to for later
     * pages, and shrunk by deleteComment.
     */
    public List<TimeLineComment> comments = new ArrayList<>();

    // 选中被回复的评论CommentId，空表示不回复
    private String selectedCommentId = null;

    /**
     * Taken from playerInfo.playerId. It is the id sent for comment loading, room details, likes
     * and new comments.
     */
    private String roomId;
    /**
     * Passed along with comment-loading, like and send-comment requests.
     */
    private String liveId;

    public GamePlayerInfo playerInfo;

    /**
     * Result of the last successful loadDetail.
     */
    private ActivityData activityData;


    /**
     * A null manager leaves playerInfo, roomId and liveId null, so loadComments, toggleFollow and
     * toggleLike return at once. A manager without player info leaves roomId null.
     */
    public GameBottomPresenter( PlayInfoManager mPlayInfoManager ) {
        if (mPlayInfoManager != null) {
            playerInfo = mPlayInfoManager.getPlayerInfo();
            if (playerInfo != null) {
                roomId = playerInfo.playerId;
            }
            liveId = mPlayInfoManager.liveId;

        }
    }

    public String getRoomId() {
        return roomId;
    }

    public GamePlayerInfo getPlayerInfo() {
        return playerInfo;
    }




    /**
     * 加载评论列表
     *
     * @param refresh <code>true</code> 当前为刷新动作
     */
    public void loadComments( final boolean refresh ) {

        // Without player info or a room id there is nothing to query, and no callback runs.
        if (playerInfo == null) {
            return;
        }

        if (StringUtils.isEmpty(roomId)) {
            return;
        }


        // Clearing the cursor makes the response count as a first page, which replaces the list
        // instead of appending to it.
        if (refresh) {
            breakpoint = "";
        }

        HttpManager.getInstance().getTimelineComments( roomId, breakpoint, new ResultCallback() {
            @Override
            public void onStart() {
				if(!isViewAttached()){
					return;
				}
				// View state 1 is shown when the request starts, and state 2 once a response or
				// failure arrives.
				view.showViewState( 1 );
            }

            @Override
            public void onSuccess( String url, JSONObject response ) {
				if(!isViewAttached()){
					return;
				}
				view.showViewState( 2 );
				ApiResponse result = DynamicsParser.parseTimeLineComments( response );
                int code = result.code;
				String message = result.message;
				// Only code 0 with data counts as a page. Anything else is routed to onFailure so
				// both cases share one failure display.
				if (code == 0 && result.data != null) {
					// breakpoint still holds the value this request used, so an empty one marks a
					// first page: old comments and any reply target are dropped before the new
					// rows are added.
					if (StringUtils.isEmpty(breakpoint)) {
						comments.clear();
						selectedCommentId = null;
					}
					List<TimeLineComment> addComments = (List<TimeLineComment>) result.data;
					// extra carries the total comment count as a string. It is also kept in
					// playerInfo.commentCount so deleteComment can decrement it.
					String commentNum = (String) result.extra;
					// An empty page adds nothing, and state 7 is shown only when earlier comments
					// are held.
					if (StringUtils.isEmpty(addComments)){ // 已经是最后一页
						if (!StringUtils.isEmpty(comments)){
							view.showViewState(7);
						}
					} else {
						comments.addAll( addComments );
					}

					if (playerInfo != null) {
						playerInfo.commentCount = commentNum;
					}
					view.updateCommentCount(commentNum);

					// The next cursor is stored even when the page was empty.
					breakpoint = result.tag;
				}else {
					this.onFailure(code, message);
				}
            }

            @Override
            public void onFailure( int error, String msg ) {
				if(!isViewAttached()){
					return;
				}
				// On failure the count shows "0" and showNoMore is called, whether a first page or
				// a later page failed.
				view.showViewState( 2 );
				view.updateCommentCount( "0" );
				view.showNoMore();
            }
        }, liveId );
    }

    /**
     * Checks neither roomId nor playerInfo, so the request is sent with whatever roomId holds.
     */
    public void loadDetail() {
        HttpManager.getInstance().getRoomExpand( roomId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess( String url, JSONObject response ) {
				if(!isViewAttached()){
					return;
				}
				// The parser receives view.getActivity(), so it can run only after the attachment
				// check.
				ApiResponse rewardInfoResult = DynamicsParser.parseRewardInfo( view.getActivity(), response );
				if (rewardInfoResult.code == 0 && rewardInfoResult.data != null) {
					activityData = (ActivityData) rewardInfoResult.data;
					// Tips are replaced, not merged, so the list always mirrors the latest
					// activity data.
					tips.clear();
					tips.addAll( activityData.tips );
					view.showActivityData(activityData);
				}else {
					// A nonzero code or missing data falls through to onFailure, which shows the
					// panel with null activity data.
					this.onFailure(rewardInfoResult.code, rewardInfoResult.message);
				}
            }

            @Override
            public void onFailure( int error, String msg ) {
				if(!isViewAttached()){
					return;
				}
				view.showActivityData((ActivityData) null);
            }
        } );
    }




    /**
     * Needs player info with a non-empty creatorUid, which is sent as the follow target. isSubscribed true
     * triggers unfollow and false triggers follow.
     */
    public void toggleFollow() {
        if (playerInfo == null) {
            return;
        }
		if (StringUtils.isEmpty(playerInfo.creatorUid)) {
			return;
		}

        // Captured before the request, this picks the subscribe or unsubscribe endpoint and lets
        // onSuccess tell the view the opposite state.
        final boolean wasSubscribed = playerInfo.isSubscribed;

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onStart() {
				if(!isViewAttached()){
					return;
				}
			}

			@Override
			public void onSuccess(String url, JSONObject response) {
				if (!isViewAttached() || playerInfo == null || view == null) {
					return;
				}
				// The view gets the state computed from the captured value, then
				// playerInfo.isSubscribed is flipped. setFollowState receives 1 when it is now
				// true and 0 when it is now false.
				view.onSubscribeToggled(!wasSubscribed, true);

				playerInfo.isSubscribed = !playerInfo.isSubscribed;
				if (playerInfo.isSubscribed){
					view.setFollowState(1);
				}else{
					view.setFollowState(0);
				}

				// Both follow and unfollow successes are tracked under FOLLOW_CLICK and post a
				// NamedFlag on the bus.
				AnalyticsRegistry.getInstance().getEventTracker().track("FOLLOW_CLICK");
				EventReporter.reportClick("FOLLOW_CLICK");
				EventBus.post(new NamedFlag());
			}

			@Override
			public void onFailure(int error, String msg) {
				if(!isViewAttached()){
					return;
				}
				// A failure reports (false, false) whichever direction was attempted, and
				// playerInfo is left unchanged.
				view.onSubscribeToggled(false, false);
			}
		};

        // Only the subscribe call also sends the view path.
        if (wasSubscribed) {

            HttpManager.getInstance().unsubscribe(callback, null, playerInfo.creatorUid, null);

        } else {

            HttpManager.getInstance().subscribe(callback, null, playerInfo.creatorUid, null, view.getViewPath());
        }
    }


    /**
     * Returns early when playerInfo.isLiked is already true. On success isLiked flips and likeCount
     * rises by 1, so "41" becomes "42".
     */
    public void toggleLike( final View view) {
        if (playerInfo == null ) {
            return;
        }

        if (  playerInfo.isLiked ) {
            return;
        }

        HttpManager.getInstance().likeTimeline( roomId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess( String url, JSONObject response ) {
				if(!isViewAttached()){
					return;
				}
				if (response == null){
					this.onFailure(-1, null);
					return;
				}
				// The raw JSON code is read here instead of a parsed ApiResponse. A missing code
				// defaults to -1 and is treated as a failure.
				int code = response.optInt("code", -1);
				String message = response.optString("message", "");

				if (code == 0) {
					playerInfo.isLiked = ! playerInfo.isLiked;
					long likeTotal = StringUtils.parseLong(playerInfo.likeCount);
					playerInfo.likeCount = String.valueOf(++likeTotal);
					// The parameter named view hides the presenter's view field, so the
					// presenter's view is reached through GameBottomPresenter.this. On success the
					// clicked View is handed back in onSubscribeResult.
					GameBottomPresenter.this.view.onSubscribeResult(true, view, -1, null);
					GameBottomPresenter.this.view.updateLikeView(playerInfo.isLiked, playerInfo.likeCount );
				}else {
					this.onFailure(code, message);
				}
            }

            @Override
            public void onFailure( int error, String msg ) {
				if(!isViewAttached()){
					return;
				}
				// A failure passes null in place of the clicked View.
				GameBottomPresenter.this.view.onSubscribeResult(false, null, error, msg );
            }
        }, liveId, GameBottomPresenter.this.view.getViewPath() );
    }

    // 选择评论的第N条
    public void selectComment( int index ) {
        // parentUid stays null unless a valid index is chosen, so the hint then shows no reply
        // target.
        String parentUid = null;
        // A negative or out-of-range index clears the reply target. An in-range index stores that
        // comment's content as the reply id and its author's uid for the hint; with 3 comments,
        // index 3 clears it.
        if( index < 0 ){
			selectedCommentId = null;
		}else if( index >= 0 &&  index < comments.size() ){
            // 说明是被评论者
			TimeLineComment comment = comments.get( index );
			selectedCommentId = comment.content;
			parentUid = comment.author.uid;
		}else{
			selectedCommentId = null; // 无效索引，表示不回复
		}

		// The reply target is updated even when the view is detached; only the hint update is
		// skipped.
		if(!isViewAttached()){
			return;
		}
		view.setCommentHint( parentUid );
    }

    public void sendComment( String mText ) {
        // roomId is sent as the target. commentId is null for a top-level comment, or the selected
        // reply id otherwise.
        String uid = this.roomId;
        String commentId = null != selectedCommentId ? selectedCommentId : null;

        HttpManager.getInstance().addTimelineComment( new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess( String url, JSONObject response ) {
				if(!isViewAttached()){
					return;
				}
				if (response == null){
					this.onFailure(-1,null);
					return;
				}
				// optInt without a default reads a missing code as 0, so a response with no code
				// field counts as success.
				int resultCode = response.optInt("code");
				String message = response.optString("message");

				if (resultCode == 0) {
					view.onSendResult(true, 0, null);
					// The refresh reload resets the cursor and replaces the list with the first
					// page, and the reply target is cleared when that page arrives.
					loadComments( true );
				}else {
					this.onFailure(resultCode, message);
				}
            }

            @Override
            public void onFailure( int error, String msg ) {
				if(!isViewAttached()){
					return;
				}
				view.onSendResult(false, error, msg);
            }
        }, uid, commentId, mText, liveId );
    }

    /**
     * An out-of-range index is ignored. Removal on success looks the comment up again, so a list
     * reloaded or reordered while the request was pending is handled.
     */
    public void deleteComment( final int index ) {

        if (index < 0 || index >= comments.size()) {
            return;
        }

        // comment.content is sent as the id to delete, the same field that selectComment stores as
        // the reply id.
        final TimeLineComment comment = comments.get( index );

        HttpManager.getInstance().deleteComment( comment.content, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess( String url, JSONObject response ) {
				if(!isViewAttached()){
					return;
				}
				if (response == null){
					this.onFailure(-1, "");
					return;
				}
                int code = response.optInt( "code", -1 );
				String message = response.optString( "message", "" );

				if (code == 0) {
					// If the comment is no longer in the list, no row removal is reported, but the
					// count below still drops.
					int currentIndex = comments.indexOf(comment);
					if (currentIndex >= 0) {
						comments.remove(currentIndex);
						view.onDeleteResult(true, currentIndex, -1, null);
					}
					if (playerInfo == null){
						return;
					}
					// Example: "3" becomes 2. "0" becomes -1 and is clamped to 0, so the count
					// never goes negative.
					long commentTotal = StringUtils.parseLong(playerInfo.commentCount);
					commentTotal--;
					commentTotal = commentTotal > 0 ? commentTotal : 0;
					playerInfo.commentCount = String.valueOf(commentTotal);

					view.updateCommentCount(playerInfo.commentCount);

					// Bus event 54 is posted after a successful delete only when playerInfo
					// exists.
					EventBus.post(new BusEvent(54, null));

				}else {
					onFailure(code, message);
				}
            }

            @Override
            public void onFailure( int error, String msg ) {
				if(!isViewAttached()){
					return;
				}
				// A failure reports the index captured when the delete was requested.
				view.onDeleteResult(false, index, error, msg);
            }
        } );

    }


}
