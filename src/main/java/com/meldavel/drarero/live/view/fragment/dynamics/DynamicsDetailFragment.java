/*
 * Shows one timeline post in detail: a scrolling header with the author, content, attachments,
 * category and likers, a pull-to-refresh list of comments under it, and a bottom bar that swaps to
 * a comment input with an emoji panel. The fragment builds every view in createView and then hands
 * itself to DynamicsDetailPresenter through attachView. The presenter then drives the screen
 * through showViewState, bindTimeLine, bindStats, bindLikeButton, refreshComments and the
 * on...Result callbacks. The comment adapter reads the presenter's comments list directly, so both
 * must agree on indexes. While the view exists, bus events update the follow state and the viewer
 * id. The public onBackKey and onTouchDismiss collapse the input area.
 */
package com.meldavel.drarero.live.view.fragment.dynamics;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimeLineComment;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.presenter.dynamics.DynamicsDetailPresenter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.WordsCopyDialog;
import com.meldavel.drarero.live.view.dialog.dynamics.DynamicsOperationDialog;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.SubscribeButton;
import com.meldavel.drarero.live.widget.effect.FloatTextPopup;
import com.meldavel.drarero.live.widget.timeline.TimeLineBottomBar;
import com.meldavel.drarero.live.widget.timeline.TimelineCategoryBar;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.PositionLongClickListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.emoji.Emojicon;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.zues.widget.emoji.view.EmojiClickListener;
import tv.miroro.zues.widget.emoji.view.EmojiTextView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.miroro.zues.widget.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.widget.kpswitch.widget.KPSwitchPanelLinearLayout;
import tv.miroro.zues.widget.span.ClickableTextSpan;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * Implements View.OnClickListener so that a single onClick switch handles all eight click targets
 * wired in createView: back icon, more button, header avatar, subscribe, share, comment, like and
 * send.
 */
public class DynamicsDetailFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Created in onCreate from the fragment arguments, before any view exists. Its comments list
     * is the adapter's backing list, and getTimeLine returns null until the post has loaded, which
     * several handlers check for.
     */
    private DynamicsDetailPresenter timeLinePresenter;

    private TimelineCategoryBar categoryBar;
    /*点赞列表*/
    private LinearLayout likeListLayout;
    private TextView likeListText;
    /*更多操作*/
    private ImageView moreButton;
    private TextView commentCountText;
    /*评论列表*/
    private PtrRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyLoadingView;
    private View footerView;
    /*底部控件*/
    private LinearLayout bottomLayout;
    private LinearLayout bottomBarLayout;
    private TextView shareText;
    private TextView commentText;
    private TextView likeText;
    private RelativeLayout editBarLayout;
    private PastedEditText inputEdit;
    private ImageView emojiButton;
    private TextView sendButton;
    private KPSwitchPanelLinearLayout emojiPanel;
    /*顶部控件*/
    private FrescoThumbnailView avatarView;
    private SubscribeButton subscribeButton;
    private ImageView professionalIcon;
    private TextView nicknameText;
    private TextView timeText;
    private TextView contentText;
    private TimeLineBottomBar timelineBottomBar;

    /**
     * Backed by the presenter's comments list, not by a copy. The header added to the recycler
     * view shifts adapter positions, so click positions must be reduced by the header count before
     * indexing that list.
     */
    private CommonRecyclerViewAdapter<TimeLineComment> commentAdapter;

    /**
     * Set only by the pull-to-refresh listener and cleared by showViewState code 2. While it is
     * true, code 1 does nothing, so the refresh spinner is not replaced by the full-screen loading
     * view.
     */
    private boolean isRefreshing = false;
    /**
     * Starts true, is cleared by the first showViewState code 2, and is set again when the empty
     * view is tapped. This lets code 1 hide the list only for the initial or retry load, not for
     * later page loads.
     */
    private boolean isFirstLoad = true;
    /**
     * 有长度的输入内容
     */
    private static final int MAX_COMMENT_LENGTH = 140;
    /**
     * Mirrors the soft keyboard state reported by KeyboardUtils. hideEditPanel reads it to decide
     * whether to hide the keyboard and whether to delay restoring the bottom bar.
     */
    private boolean isKeyboardShown = false;
    /**
     * Read from the arguments. bindTimeLine opens the edit bar once when this is true and then
     * clears it, so later rebinds of the post do not pop the keyboard again.
     */
    private boolean showKeyboardOnStart = false;
    private String dataInfo;//上一页面携带进来的参数

    /**
     * Stores its three parameters under the keys "timelineid", "dataInfo" and "showKeyboard".
     * onCreate reads them back by the same literal keys, so renaming one side breaks the other.
     */
    public static DynamicsDetailFragment newInstance(String timelineid, String dataInfo, boolean showKeyboardOnStart)
    {
        DynamicsDetailFragment dynamicsDetailFragment = new DynamicsDetailFragment();
        Bundle args = new Bundle();
        args.putString("timelineid", timelineid);
        args.putString("dataInfo", dataInfo);
        args.putBoolean("showKeyboard", showKeyboardOnStart);
        dynamicsDetailFragment.setArguments(args);
        return dynamicsDetailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments are used without a null check, so the fragment has to be created through
        // newInstance or given the same arguments some other way.
        Bundle arguments = getArguments();
        dataInfo = arguments.getString("dataInfo");
        // dataInfo is kept both here and in the presenter. The share action passes the fragment's
        // own copy to KasUtil.shareTimeline.
        timeLinePresenter = new DynamicsDetailPresenter(arguments.getString("timelineid"),dataInfo);
        showKeyboardOnStart = arguments.getBoolean("showKeyboard", false);
        // currentUserId is the string form of the logged-in user's coins field. It is compared
        // against author uid strings to decide where the delete icon shows. It stays empty when
        // nobody is logged in.
        UserInfo2 user = LoginManager.getInstance().getUser();
        if (null != user) {
            currentUserId = String.valueOf(user.coins);
        }
    }

    /**
     * Set to the post author's uid in bindTimeLine. onRefreshSubscribeEvent compares incoming flag
     * names against it. Empty names are rejected before that comparison, so no event can match
     * before the post is bound.
     */
    private String ownerUserId = "";

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_dynamics_detail, container, false);
        TextView tittle_name = (TextView) rootView.findViewById(R.id.tittle_name);
        tittle_name.setText(context.getString(R.string.dynamics_detail_title));

        moreButton = (ImageView) rootView.findViewById(R.id.iv_more_operation);
        recyclerView = (PtrRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyLoadingView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        // Called before setAdapter and before the header is added, so the recycler view's default
        // setup is in place by the time content is attached.
        recyclerView.setUpDefault();
        commentAdapter = new CommonRecyclerViewAdapter<TimeLineComment>(timeLinePresenter.comments, R.layout.item_dynamics_comments, new PositionClickListener()
        {
            @Override
            public void onPositionClick(View view, int position)
            {
                // Converts an adapter position to an index in the presenter's comments list. For
                // example, with one header, tapping the third row (position 3) gives comment index
                // 2. Negative results from header taps are filtered by the bounds checks below.
                final int adjustPosition = position - recyclerView.getHeaderCount();
                switch (view.getId())
                {
                    case R.id.iv_avatar:
                        List<TimeLineComment> comments = timeLinePresenter.comments;
                        // Guards against stale positions, for example a tap that lands after a
                        // refresh has shrunk the list.
                        if (adjustPosition >= 0 && adjustPosition < comments.size())
                        {
                            String uid = comments.get(adjustPosition).author.uid;
                            JSONObject dataInfo = KasUtil.toJsonObject(new Object[]{"_fromView", "32"});
                            ActivityNavigator.showUserProfile(context, dataInfo, null, uid, null, false, "");
                        }
                        break;
                    case R.id.iv_delete:
                        // ensureLoggedIn returning false ends the click with no dialog; what it
                        // shows in that case is decided inside KasUtil.
                        if (!KasUtil.ensureLoggedIn(context, null))
                        {
                            return;
                        }
                        UserInfo2 currentUser = LoginManager.getInstance().getUser();
                        List<TimeLineComment> commentList = timeLinePresenter.comments;
                        if (adjustPosition >= 0 && adjustPosition < commentList.size())
                        {
                            TimeLine timeLine = timeLinePresenter.getTimeLine();
                            final TimeLineComment comment = commentList.get(adjustPosition);
                            // Deletion is offered when the viewer owns the post or wrote the
                            // comment. This is the same rule that bind uses to show iv_delete, but
                            // here the user is re-read from LoginManager at click time.
                            if ((null != timeLine && String.valueOf(currentUser.coins).equals(timeLine.author.uid)) || comment.author.uid.equals(String.valueOf(currentUser.coins)))
                            {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context)
                                        .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener()
                                        {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog)
                                            {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener()
                                        {
                                            @Override
                                            public void onClick(final SweetAlertDialog sweetAlertDialog)
                                            {
                                                sweetAlertDialog.dismissWithAnimation();
                                                // adjustPosition is the final value captured at tap
                                                // time. The presenter deletes that index and later
                                                // reports back through onDeleteResult.
                                                timeLinePresenter.deleteComment(adjustPosition);
                                            }
                                        })
                                        .setCancelText(context.getString(R.string.alert_dialog_cancel))
                                        .setConfirmText(context.getString(R.string.alert_dialog_ok))
                                        .setContentText(context.getString(R.string.dynamics_comment_delete_alert));
                                Window window = sweetAlertDialog.getWindow();
                                Point screenSize = ScreenUtils.getScreenSize(context);
                                // Sizes the dialog to the screen width minus the horizontal alert
                                // margin on both sides. For example, a 1080 px screen with a 40 px
                                // margin gives a 1000 px wide dialog with wrap-content height.
                                int width = screenSize.x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h);
                                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Showing a dialog on a finishing activity can fail with a window
                                // token error, so the dialog is built but only shown while the
                                // activity is alive.
                                if (null != context && !((Activity) context).isFinishing())
                                {
                                    sweetAlertDialog.show();
                                }
                            }
                        }
                        break;
                    default:
                        // Reached for the registered id tv_content, the only clickable id in bind
                        // besides avatar and delete. Tapping a comment's text sets it as the reply
                        // target and opens the input bar.
                        timeLinePresenter.replyToComment(adjustPosition);
                        showEditBar();
                        break;
                }
            }
        }, new PositionLongClickListener()
        {
            @Override
            public boolean onItemLongClick(View view, int position)
            {
                // Only the comment text opens the copy dialog. Both branches return true, so a
                // long press on any registered view is consumed.
                if (view.getId() == R.id.tv_content&&!getActivity().isFinishing())
                {
                    WordsCopyDialog.showWithHighlight((TextView) view, getFragmentManager(),getResources(),false,-1);
                    return true;
                }
                return true;
            }
        })
        {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder holder, final TimeLineComment comment)
            {
                // Any gender value other than "female", including null, keeps the male placeholder
                // and badge.
                int defaultDrawable = R.drawable.default_user_icon, badgeDrawable = R.drawable.user_man_big;
                if ("female".equals(comment.author.gender))
                {
                    defaultDrawable = R.drawable.default_user_icon_f;
                    badgeDrawable = R.drawable.user_female_big;
                }
                SpanBuilder nicknameText = new SpanBuilder();
                nicknameText.append(comment.author.nickname);
                nicknameText.append("  ");
                nicknameText.appendDrawable(context,badgeDrawable);
                // Registers click listeners for avatar, delete and content on every bind. These
                // ids are what onPositionClick switches on, and content is also the long-press
                // target.
                holder.setImage(R.id.iv_avatar, comment.author.avatar, defaultDrawable, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH)
                        .setText(R.id.tv_nickname, nicknameText)
                        .setText(R.id.tv_time, NumberFormatUtils.formatTime(comment.createTime))
                        .setClickListener(new int[]{R.id.iv_avatar, R.id.iv_delete, R.id.tv_content})
                        .setLongClickListener(R.id.tv_content);

                EmojiTextView textView = (EmojiTextView) holder.getView(R.id.tv_content);
                // setEmojiText renders emoji codes in the stored comment text as images instead of
                // raw code text.
                textView.setEmojiText(comment.content);
                // The delete icon is shown for the viewer's own comments, and for every comment
                // when the viewer owns the post. For example, with viewer "7", comment author "9"
                // and post author "7", the icon is visible.
                boolean visible = currentUserId.equals(comment.author.uid);
                TimeLine timeLine = timeLinePresenter.getTimeLine();
                visible = null != timeLine && timeLine.author.uid.equals(currentUserId) ? true : visible;
                holder.setVisible(visible, R.id.iv_delete);
            }
        };
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // false asks the presenter for the next page, as opposed to the true used by
                // refresh and the first load. Code 7 from showViewState turns this listener off
                // once no more data remains.
                timeLinePresenter.loadComments(false);
            }
        });
        recyclerView.setRefreshListener(new RefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Marks a pull-to-refresh so that showViewState skips code 1 and stops the refresh
                // indicator on code 2.
                isRefreshing = true;
                timeLinePresenter.loadComments(true);
            }
        });
        emptyLoadingView.setOnEmptyClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resetting isFirstLoad makes the coming showViewState(1) hide the list and show
                // the loading state again, as it did on the very first load.
                isFirstLoad = true;
                timeLinePresenter.loadComments(true);
            }
        });

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        bottomBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_bar);
        shareText = (TextView) rootView.findViewById(R.id.tv_share);
        commentText = (TextView) rootView.findViewById(R.id.tv_comment);
        likeText = (TextView) rootView.findViewById(R.id.tv_like);
        editBarLayout = (RelativeLayout) rootView.findViewById(R.id.ll_edit_bar);
        inputEdit = (PastedEditText) rootView.findViewById(R.id.et_input);
        inputEdit.setOnPasteListener(new PastedEditText.OnPasteListener()
        {
            @Override
            public void onPaste()
            {
                // Rebuilds the whole field through EmojiManager after a paste so that pasted emoji
                // codes display as images. The text is trimmed first, so leading and trailing
                // spaces are dropped. setTextKeepState keeps the cursor and selection.
                String editable = inputEdit.getText().toString().trim();
                SpanBuilder ss = EmojiManager.getInstance().buildSpannable(context, editable, (int) inputEdit.getTextSize(), null);
                inputEdit.setTextKeepState(ss);
            }
        });
        emojiButton = (ImageView) rootView.findViewById(R.id.iv_btn_emoji);
        sendButton = (TextView) rootView.findViewById(R.id.tv_btn_send);
        emojiPanel = (KPSwitchPanelLinearLayout) rootView.findViewById(R.id.emoji_container);

        // Inflated with the recycler view as parent but not attached, so it gets proper layout
        // params. addHeader below is what actually places it in the list.
        View headerView = inflater.inflate(R.layout.header_dynamics_detail, recyclerView, false);
        avatarView = (FrescoThumbnailView) headerView.findViewById(R.id.iv_avatar);
        subscribeButton = (SubscribeButton) headerView.findViewById(R.id.subscribe_btn);
        professionalIcon = (ImageView) headerView.findViewById(R.id.iv_professional);
        nicknameText = (TextView) headerView.findViewById(R.id.tv_nickname);
        timeText = (TextView) headerView.findViewById(R.id.tv_time);
        contentText = (TextView) headerView.findViewById(R.id.tv_content);
        contentText.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (!getActivity().isFinishing())
                {
                    WordsCopyDialog.showWithHighlight(contentText, getFragmentManager(),getResources(),false,-1);
                    return true;
                }
                return true;
            }
        });

        // The attachment bar and category bar live in the header and are only filled by
        // bindTimeLine.
        timelineBottomBar = (TimeLineBottomBar) headerView.findViewById(R.id.rl_attachment);
        categoryBar = (TimelineCategoryBar) headerView.findViewById(R.id.timeline_category_bar);

        likeListLayout = (LinearLayout) headerView.findViewById(R.id.ll_like_list);
        likeListText = (TextView) headerView.findViewById(R.id.tv_like_list);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_count);
        // Adding the header makes getHeaderCount non-zero. The position math in onPositionClick
        // relies on this.
        recyclerView.addHeader(headerView);
        // Inflated once and reused. updateEmptyFooter adds it only when the post has zero comments
        // and removes it otherwise.
        footerView = inflater.inflate(R.layout.footer_empty, recyclerView, false);


        avatarView.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        likeText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        rootView.findViewById(R.id.back_icon).setOnClickListener(this);
        moreButton.setOnClickListener(this);

        InputFilter[] infilter = new InputFilter[1];
        // The length filter discards input past 140 characters, whether typed or inserted by
        // setText, so the field can never hold more than the limit.
        infilter[0] = new InputFilter.LengthFilter(MAX_COMMENT_LENGTH);
        inputEdit.setFilters(infilter);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The IME send action reuses the send button's click path, including the
                // empty-text and login checks. Every editor action returns true, so other IME
                // actions are consumed too.
                if (EditorInfo.IME_ACTION_SEND == actionId)
                {
                    sendButton.performClick();
                }
                return true;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Send is enabled only when the trimmed text is non-empty. Because the filter caps
                // the raw length at 140, the trimmed length reaches 140 only when the field is
                // full with no outer spaces. The hint toast then repeats on every change while
                // that holds.
                String text = s.toString().trim();
                if (StringUtils.isEmpty(text))
                {
                    sendButton.setEnabled(false);
                }
                else
                {
                    sendButton.setEnabled(true);
                    if (text.length() >= MAX_COMMENT_LENGTH)
                    {
                        ToastUtils.showShort(context, context.getString(R.string.dynamics_comment_max_length_hint, MAX_COMMENT_LENGTH));
                    }
                }
            }
        });

        ChatEmojiMenu emojiMenu = (ChatEmojiMenu) rootView.findViewById(R.id.chat_emoji_menu);
        emojiMenu.bindEmojiSource(getChildFragmentManager(), "0", new EmojiClickListener()
        {
            @Override
            public void onEmojiSelected(Emojicon emojicon)
            {
                if (null == inputEdit)
                {
                    return;
                }
                // The panel's backspace key arrives as an Emojicon with code "backspace" and
                // deletes backward instead of inserting.
                if ("backspace".equals(emojicon.code))
                {
                    EmojiManager.deleteBackward(inputEdit);
                }
                else
                {
                    EmojiManager.insertEmojicon(inputEdit, emojicon);
                    String editable = inputEdit.getText().toString().trim();
                    // After inserting, the whole trimmed text is re-spanned so that every emoji
                    // code in it shows as an image. As in onPaste, outer spaces are dropped.
                    SpanBuilder ss = EmojiManager.getInstance().buildSpannable(context, editable, (int) inputEdit.getTextSize(), null);
                    inputEdit.setTextKeepState(ss);
                }
            }
        });

        // Lets the helper switch between the emoji panel and the soft keyboard. The callback only
        // updates the toggle icon: a keyboard icon while the panel is shown, an emoji icon
        // otherwise.
        KPSwitchConflictUtil.attach(emojiPanel, emojiButton, inputEdit, new KPSwitchConflictUtil.SwitchClickListener()
        {
            @Override
            public void onClickSwitch(boolean switchToPanel)
            {
                if (switchToPanel)
                {
                    emojiButton.setImageResource(R.drawable.im_keyboard);
                }
                else
                {
                    emojiButton.setImageResource(R.drawable.im_emoji);
                }
            }
        });

        KeyboardUtils.attach(getActivity(), emojiPanel, new KeyboardUtils.OnKeyboardShowingListener()
        {
            @Override
            public void onKeyboardShowing(boolean visible)
            {
                // Only the showing case resets the icon. When the keyboard hides because the panel
                // opened, the switch callback above has already set the keyboard icon.
                isKeyboardShown = visible;
                if (visible)
                {
                    emojiButton.setImageResource(R.drawable.im_emoji);
                }
            }
        });

        // Attached only after every view field is assigned, because presenter callbacks such as
        // showViewState and bindTimeLine touch those fields.
        timeLinePresenter.attachView(this);
        // Registration here is paired with unregister in onDestroyView. Bus events arrive only
        // while the view exists.
        EventBus.register(this);
        return rootView;
    }

    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag flag)
    {
        // Events can arrive after the host context is gone, and then nothing is touched.
        if (isContextGone())
        {
            return;
        }
        if(StringUtils.isEmpty(flag.name))
        {
            return;
        }
        // Only follow changes for the author of the shown post are applied. subscribed maps to
        // state 1 and unsubscribed to state 0.
        if (flag.name.equals(ownerUserId))
        {
            if (flag.subscribed)
            {
                updateSubscribeState(1);
            }
            else
            {
                updateSubscribeState(0);
            }
        }

    }

    @Override
    protected void initViews()
    {
        // Without a network, error code 3 is shown at once and no request is made. Otherwise the
        // first page loads with refresh semantics, which makes the presenter report code 1 and
        // then code 2.
        if (!ScreenUtils.isNetworkAvailable())
        {
            showViewState(3);
        }
        else
        {
            timeLinePresenter.loadComments(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        // The bus is unregistered before the presenter is detached, and both happen before the
        // base class tears down the view. This way no event or callback reaches the views after
        // this point.
        EventBus.unregister(this);
        timeLinePresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void showViewState(int errorCode)
    {
        // The codes are handled in groups: 1 is loading, 2 shows content, 3 to 6 are passed to
        // EmptyLoadingView, 7 disables paging with a toast, and 8 re-enables paging. Any other
        // value is ignored.
        switch (errorCode)
        {
            case 1:
            {
                // During pull-to-refresh the list keeps its own spinner. After the first load,
                // code 1 also changes nothing, so the list stays visible while later pages load.
                if (isRefreshing)
                {
                    return;
                }
                if (isFirstLoad)
                {
                    recyclerView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    emptyLoadingView.setState(EmptyLoadingView.STATE_LOADING);
                    moreButton.setVisibility(View.GONE);
                }
            }
            break;
            case 2:
            {
                if (isRefreshing)
                {
                    // Ends a pull-to-refresh only when one was started by the listener, then
                    // clears the flag so the next code 1 is not skipped.
                    recyclerView.stopRefresh();
                    isRefreshing = false;
                }
                isFirstLoad = false;
                emptyLoadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomBarLayout.setVisibility(View.VISIBLE);
                // Every successful load resets the bottom area to the action bar and hides the
                // input bar, even if the user had opened it.
                editBarLayout.setVisibility(View.GONE);
                recyclerView.showLoading();
            }
            break;
            case 3:
            case 4:
            case 5:
            case 6:
            {
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // The error code itself is used as the EmptyLoadingView state, so codes 3 to 6 are
                // forwarded unchanged.
                emptyLoadingView.setState(errorCode);
            }
            break;
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                // Load-more stays off until some later code 8 turns it back on.
                recyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                recyclerView.setLoadMoreEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
            case R.id.iv_more_operation:
                TimeLine timeLine = timeLinePresenter.getTimeLine();
                // Before the post has loaded there is nothing to operate on, so the tap is
                // ignored.
                if (null == timeLine)
                {
                    return;
                }
                DynamicsOperationDialog operationDialog = DynamicsOperationDialog.newInstance(timeLine);
                if (!getActivity().isFinishing())
                {
                    operationDialog.show(getChildFragmentManager(), "dynamicsOperation");
                }
                break;
            case R.id.iv_avatar:
                // The header avatar opens the post author's profile. It needs the loaded post,
                // because only that holds the author uid.
                TimeLine timelineData = timeLinePresenter.getTimeLine();
                if (null == timelineData)
                {
                    return;
                }
                JSONObject dataInfo = KasUtil.toJsonObject(new Object[]{"_fromView", "32"});
                ActivityNavigator.showUserProfile(context, dataInfo, null, timelineData.author.uid, null, false, "");
                break;
            case R.id.tv_btn_send:
                // Empty or whitespace-only text gets a toast. Text is trimmed before the login
                // check and before sending, so surrounding spaces are never sent. The outcome
                // comes back through onReplyResult.
                String editable = inputEdit.getText().toString().trim();
                if (StringUtils.isEmpty(editable))
                {
                    ToastUtils.showShort(context, R.string.content_no_null);
                    return;
                }
                if (!KasUtil.ensureLoggedIn(context, null))
                {
                    return;
                }
                timeLinePresenter.sendComment(editable);
                break;
            case R.id.tv_comment:
                // Passes -1, which is never a valid comment index, unlike the adapter path that
                // passes a real index. The input then opens for a comment on the post itself.
                timeLinePresenter.replyToComment(-1);
                showEditBar();
                break;
            case R.id.tv_like:
                // The tapped view is handed to the presenter together with the action.
                timeLinePresenter.toggleLike(view);
                break;
            case R.id.tv_share:
                TimeLine timeLineData2 = timeLinePresenter.getTimeLine();
                // Shares the post together with the dataInfo that this screen was opened with.
                KasUtil.shareTimeline(context, timeLineData2,this.dataInfo);
                break;
            case R.id.subscribe_btn:
                // Follow requests are refused up front when offline. The result comes back through
                // onSubscribeToggle or onSubscribeResult.
                if (!ScreenUtils.isNetworkAvailable())
                {
                    ToastUtils.showShort(context, R.string.s_no_available_network);
                    return;
                }
                timeLinePresenter.toggleFollow();
                break;
            default:
                break;
        }

    }

    /**
     * Initialised here and set in onCreate and onMessageEvent. bind compares it with comment and
     * post author uids to show delete icons.
     */
    private String currentUserId = "";

    @Subscribe
    public void onMessageEvent(BusEvent event)
    {
        if (isContextGone())
        {
            return;
        }
        switch (event.type)
        {
            case 6:
            case 7:

                // Types 6 and 7 are acted on only when they carry Boolean true. The viewer id is
                // then re-read and all rows are rebound so that delete icons follow the new user.
                if (event.data instanceof Boolean && (Boolean) event.data)
                {
                    UserInfo2 user = LoginManager.getInstance().getUser();
                    if (null != user)
                    {
                        currentUserId = String.valueOf(user.coins);
                    }
                    else
                    {
                        currentUserId = "";
                    }
                    if (null != commentAdapter)
                    {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;

        }
    }

    public void bindTimeLine(final TimeLine data)
    {
        // A null post switches the screen to error code 4 and leaves all header views untouched.
        if (null == data)
        {
            showViewState(4);
            return;
        }
        // The more button was hidden by the first-load state and reappears once a post is bound.
        moreButton.setVisibility(View.VISIBLE);
        UserInfo2 user = LoginManager.getInstance().getUser();
        //自己的动态，不显示关注按钮
        if (null != user && String.valueOf(user.coins).equals(data.author.uid))
        {
            subscribeButton.setVisibility(View.GONE);
        }
        else
        {
            if (data.isSubscribed)
            {
                // Subscribed authors get state -1 here, while the bus handler uses 1 for the same
                // case; both values go straight to SubscribeButton.setState.
                updateSubscribeState(-1);
            }
            else
            {
                updateSubscribeState(0);
            }
        }
        int defaultDrawable = R.drawable.default_user_icon, badgeDrawable = R.drawable.user_man_big;
        if ("female".equals(data.author.gender))
        {
            defaultDrawable = R.drawable.default_user_icon_f;
            badgeDrawable = R.drawable.user_female_big;
        }
        // Recorded so that later NamedFlag follow events for this author update the button.
        ownerUserId = data.author.uid;
        avatarView.loadUrlWithDefault(data.author.avatar, defaultDrawable, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH);
        professionalIcon.setVisibility(data.author.isProfessional ? View.VISIBLE : View.GONE);
        SpanBuilder nicknameText = new SpanBuilder();
        nicknameText.append(data.author.nickname);
        nicknameText.append("  ");
        nicknameText.appendDrawable(context,badgeDrawable);
        this.nicknameText.setText(nicknameText);

        long timeInterval = data.createTime;
        // A createTime of 0 clears the label instead of formatting a zero timestamp.
        if(timeInterval!=0)
        {
            timeText.setText(NumberFormatUtils.formatTime(timeInterval));
        }
        else
        {
            timeText.setText("");
        }

        if (!StringUtils.isEmpty(data.content))
        {
            contentText.setVisibility(View.VISIBLE);
            SpanBuilder span = KasUtil.buildTopicText(context, data, 0);
            contentText.setText(span);
            // The movement method lets clickable spans inside the topic text react to taps.
            contentText.setMovementMethod(LinkTouchMovementMethod.getInstance());
        }
        else
        {
            contentText.setVisibility(View.GONE);
        }
        timelineBottomBar.bindAttachments(data.attachments, null);
        categoryBar.showCategory(data.category);

        //点赞列表

        List<TimeLineLikeBean> likeInfoList = data.likes;
        // A null or empty likes list hides the whole likers row.
        if (StringUtils.isEmpty(likeInfoList))
        {
            likeListLayout.setVisibility(View.GONE);
        }
        else
        {
            likeListLayout.setVisibility(View.VISIBLE);
            SpanBuilder likes = new SpanBuilder();
            likes.appendDrawableDimen(context, R.drawable.dynamics_like_icon, R.dimen.topic_and_dynamics_icon_width, R.dimen.topic_and_dynamics_icon_height);
            final int color = context.getResources().getColor(R.color.dynamics_like_color);
            // Builds the row as the like icon, then each liker's nickname as a clickable span that
            // opens that user's profile, with a full-width comma before every name but the first.
            // For example, likers A, B and C render as the icon, then A，B，C, then the total.
            for (int i = 0; i < likeInfoList.size(); i++)
            {
                // The final local per iteration gives each click listener its own liker instead of
                // the last one in the loop.
                final TimeLineLikeBean like = likeInfoList.get(i);
                ClickableTextSpan.Options span = new ClickableTextSpan.Options(like.user.nickname, color, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        JSONObject dataInfo = KasUtil.toJsonObject(new Object[]{"_fromView", "32"});
                        ActivityNavigator.showUserProfile(context, dataInfo, null, like.user.uid, null, false, "");
                    }
                });
                if (i > 0)
                {
                    likes.append("，");
                }
                likes.appendWithSpan(like.user.nickname, new ClickableTextSpan(context, span));
            }
            // The trailing total opens the full like list for this post's id from the presenter.
            ClickableTextSpan.Options totalSpan = new ClickableTextSpan.Options(null, color, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String timelineId = timeLinePresenter.getTimelineId();
                    ActivityNavigator.openDynamicsLikeList(context, timelineId);
                }
            });
            // The plural form is chosen from the value KasUtil.parseTypeFlag returns for the like
            // count string. The displayed number is the count formatted by NumberFormatUtils.
            likes.appendWithSpan(context.getResources().getQuantityString(R.plurals.dynamics_detail_like_total, KasUtil.parseTypeFlag(String.valueOf(data.likeCount)), NumberFormatUtils.format(String.valueOf(data.likeCount))), new ClickableTextSpan(context, totalSpan));
            likeListText.setMovementMethod(LinkTouchMovementMethod.getInstance());
            // Setting a movement method can make a TextView focusable, so focus is switched back
            // off after it.
            likeListText.setFocusable(false);
            likeListText.setText(likes);
        }

        bottomLayout.setVisibility(View.VISIBLE);
        bottomBarLayout.setVisibility(View.VISIBLE);
        editBarLayout.setVisibility(View.GONE);
        SpanBuilder shareBuilder = new SpanBuilder();
        shareBuilder.appendDrawableDimen(context, R.drawable.dynamics_detail_bottom_share, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        shareText.setText(shareBuilder);
        bindLikeButton(data);
        bindStats(data);
        // Posting to the input's queue delays the edit bar until the current layout pass has run.
        // The flag is cleared inside the runnable, so the keyboard opens only for the first bind.
        if (showKeyboardOnStart)
        {
            inputEdit.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showEditBar();
                    showKeyboardOnStart = false;
                }
            });
        }
    }

    public void updateSubscribeState(int state)
    {
        // Forwards the state unchanged; this file passes -1, 0 or 1.
        this.subscribeButton.setState(state);
    }

    public void bindStats(TimeLine data)
    {
        // A null post is ignored, which keeps the previous counts on screen.
        if (null == data)
        {
            return;
        }

        SpanBuilder spanBuilder = new SpanBuilder();
        spanBuilder.appendDrawableDimen(context, R.drawable.dynamics_detail_bottom_reply, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        // The bottom reply button shows a number only above zero. The header line always shows the
        // count, including zero, through a plural string.
        if (data.commentCount > 0)
        {
            spanBuilder.append(NumberFormatUtils.format(String.valueOf(data.commentCount)));
        }
        commentText.setText(spanBuilder);

        SpanBuilder countBuilder = new SpanBuilder();
        countBuilder.appendDrawableDimen(context, R.drawable.dynamics_comment, R.dimen.topic_and_dynamics_icon_width, R.dimen.topic_and_dynamics_icon_height)
                .append(" ")
                .append(context.getResources().getQuantityString(R.plurals.dynamics_header_comments, KasUtil.parseTypeFlag(String.valueOf(data.commentCount)), NumberFormatUtils.format(String.valueOf(data.commentCount))));
        commentCountText.setText(countBuilder);
        // Zero comments attaches the empty footer, and any positive count removes it.
        if (data.commentCount == 0)
        {
            updateEmptyFooter(true);
        }
        else
        {
            updateEmptyFooter(false);
        }
    }

    public void bindLikeButton(TimeLine data)
    {
        if (null == data)
        {
            return;
        }

        SpanBuilder likeBuilder = new SpanBuilder();
        // isPrivate chooses the liked icon and the yellow count, otherwise the plain icon and the
        // gray count. For example, likeCount 12 with isPrivate true shows the liked icon and a
        // yellow count of 12.
        likeBuilder.appendDrawableDimen(context, data.isPrivate ? R.drawable.dynamics_detail_bottom_liked : R.drawable.dynamics_detail_bottom_like, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        // A like count of zero shows the icon alone.
        if (data.likeCount > 0)
        {
            if (data.isPrivate)
            {
                likeBuilder.appendWithSpan(NumberFormatUtils.format(String.valueOf(data.likeCount)), new ForegroundColorSpan(context.getResources().getColor(R.color.kas_yellow)));
            }
            else
            {
                likeBuilder.appendWithSpan(NumberFormatUtils.format(String.valueOf(data.likeCount)), new ForegroundColorSpan(context.getResources().getColor(R.color.kas_littlegray)));
            }
        }
        likeText.setText(likeBuilder);
    }

    public String getViewPath()
    {
        // Assumes the host context is a BaseActivity and returns its viewPath field.
        return ((BaseActivity) context).viewPath;
    }

    public void refreshComments()
    {
        // Rebinds every row, used when the presenter's comments list changes other than by one
        // removal.
        commentAdapter.notifyDataSetChanged();
    }

    public void onSubscribeResult(boolean isFollowing, View view, int errCode, String message)
    {
       if (isFollowing)
        {
            // On success, a floating "+1" is shown over the given view; with no view there is
            // nothing to anchor it and nothing is shown.
            if(null==view)
            {
                return;
            }
            FloatTextPopup feedback = new FloatTextPopup(view.getContext());
            feedback.setText("+1");
            feedback.showAt(view);
        }
        else
        {
            // Code 401 goes to KasUtil.handleLoginTimeout and skips the toast. Other failures show
            // the server message, or a default string when it is empty.
            if (errCode == 401)
            {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            if (StringUtils.isEmpty(message))
            {
                message = context.getString(R.string.subscribe_failed);
            }
            ToastUtils.showShort(context, message);
        }
    }

    public void onReplyResult(boolean replySuccess, int errCode, String message)
    {
        if (replySuccess)
        {
            // Success clears the input and hides both the emoji panel and the keyboard. The edit
            // bar itself stays as it is until hideEditPanel or the next code 2 resets it.
            inputEdit.setText("");
            emojiPanel.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(inputEdit);
            emojiButton.setImageResource(R.drawable.im_emoji);
        }
        else
        {
            // Failure handling follows the same pattern as the other result callbacks: 401 goes to
            // the login timeout path, and an empty message falls back to a default string.
            if (errCode == 401)
            {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            if (StringUtils.isEmpty(message))
            {
                message = context.getString(R.string.dynamics_reply_error);
            }
            ToastUtils.showShort(context, message);
        }
    }

    public void onSubscribeToggle(boolean isFollow, boolean isSuccess, int errCode, String message)
    {
        // Success toasts differ by direction: isFollow chooses the subscribe text, otherwise the
        // unsubscribe text.
        if (isSuccess)
        {
            if (isFollow)
            {
                ToastUtils.showShort(context, R.string.subscribe_success);
            }
            else
            {
                ToastUtils.showShort(context, R.string.unsubscribe_success);
            }
        }
        else
        {
            if (errCode == 401)
            {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            if (StringUtils.isEmpty(message))
            {
                message = context.getString(R.string.subscribe_failed);
            }
            ToastUtils.showShort(context, message);
        }
    }

    public void setReplyHint(String authorName)
    {
        // An empty name restores the generic comment hint. Otherwise the hint names the comment
        // author being replied to.
        if (StringUtils.isEmpty(authorName))
        {
            inputEdit.setHint(R.string.str_comment_hint);
        }
        else
        {
            inputEdit.setHint(context.getString(R.string.reply_hint, authorName));
        }
    }

    public void onDeleteResult(boolean isSuccess, int position, int errCode, String message)
    {
        if (isSuccess)
        {
            ToastUtils.showShort(context, R.string.dynamics_comment_delete_success);
            // Removes one row by the position the presenter reports, which here is the index
            // captured when delete was confirmed.
            commentAdapter.notifyItemRemoved(position);
        }
        else
        {
            // 401 goes to the login timeout path without a toast. Other failures toast the message
            // or a default delete-failed string.
            if (401 == errCode)
            {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            if (StringUtils.isEmpty(message))
            {
                message = context.getString(R.string.dynamics_comment_delete_failture);
            }
            ToastUtils.showShort(context, message);
        }
    }

    private void updateEmptyFooter(boolean show)
    {
        if (show)
        {
            // The containsFooter checks make both directions idempotent, so repeated bindStats
            // calls never add the footer twice or detach one that is absent.
            if (!recyclerView.containsFooter(footerView))
            {
                recyclerView.setEmptyView(footerView);
            }
        }
        else
        {
            if (recyclerView.containsFooter(footerView))
            {
                recyclerView.detachFooter(footerView);
            }
        }
    }

    public boolean onBackKey(int keyCode, KeyEvent event)
    {
        //如果表情键盘正显示则先关闭表情键盘
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Every back key is routed to hideEditPanel. The result says whether something was
            // open, so the caller knows the key was consumed.
            return hideEditPanel();
        }
        return false;
    }

    public boolean onTouchDismiss(MotionEvent event)
    {
        // Only the first touch-down above the input field collapses the panel; moves, ups and
        // touches on or below the field are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutsideInput(event))
        {
            return hideEditPanel();
        }
        return false;
    }

    /***
     * 判断触摸事件是否在输入框以上
     * @param event
     * @return
     */
    public boolean isTouchOutsideInput(MotionEvent event)
    {
        // When the input is missing or not visible, every touch counts as outside.
        if (inputEdit == null || inputEdit.getVisibility() != View.VISIBLE)
        {
            return true;
        }
        int inputViewTop = 0;
        int[] location = {0, 0};
        inputEdit.getLocationInWindow(location);
        inputViewTop = location[1];
        // Compares the touch y with the input's top edge in window coordinates. For example, with
        // the input top at 1500, a touch at y 1200 is outside and one at 1600 is not. Horizontal
        // position is never checked.
        if (event.getY() > inputViewTop)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private boolean hideEditPanel()
    {
        // Becomes true when the emoji panel, the keyboard or the edit bar was showing, and tells
        // the caller whether the back press or touch was used.
        boolean isExists = false;
        if (null != emojiPanel && emojiPanel.getVisibility() == View.VISIBLE)
        {
            isExists = true;
            emojiPanel.setVisibility(View.GONE);
            emojiButton.setImageResource(R.drawable.im_emoji);
        }
        long delay = 0;
        if (isKeyboardShown)
        {
            isExists = true;
            // When the keyboard was up, the bar swap waits 300 ms after asking it to hide.
            // Otherwise it runs on the next loop pass.
            delay = 300;
            KeyboardUtils.hideKeyboard(inputEdit);
            emojiButton.setImageResource(R.drawable.im_emoji);
        }
        if (null != editBarLayout)
        {
            if (editBarLayout.getVisibility() == View.VISIBLE)
            {
                isExists = true;
            }
        }

        // The swap back to the bottom bar is posted every time, even when nothing was open, so the
        // bottom area always ends on the action bar.
        bottomBarLayout.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                editBarLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.VISIBLE);
            }
        }, delay);
        return isExists;
    }

    private void showEditBar()
    {
        // Swaps the action bar for the input bar and opens the keyboard. It is called after
        // replyToComment has set the reply target.
        editBarLayout.setVisibility(View.VISIBLE);
        bottomBarLayout.setVisibility(View.GONE);
        KeyboardUtils.showKeyboard(inputEdit);
    }
    @Override
    public void showRequestError(boolean switchTologin,int errCode,String errMsg) {
        // After the base class handles the error, the list's showLoading is called unless the
        // error sends the user to login.
        super.showRequestError(switchTologin, errCode, errMsg);
        if (!switchTologin && recyclerView != null) {
            recyclerView.showLoading();
        }
    }
}
