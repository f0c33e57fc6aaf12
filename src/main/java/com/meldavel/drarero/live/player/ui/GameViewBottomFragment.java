/*
 * Drives the lower half of the game video player screen: a header with the creator's profile,
 * title, description, categories, gift ranking and like list, then a paged comment list, and a
 * bottom bar that switches to a comment editor with an emoji panel. A GameBottomPresenter built
 * from the host VideoPlayer's PlayInfoManager owns the comment and tip lists that both adapters
 * display. It reports back through showViewState, showPlayerInfo, showActivityData and the
 * on...Result callbacks. Keyboard and emoji panel state is tracked in flags, and each change of
 * the bar's visibility is broadcast on the EventBus.
 */
package com.meldavel.drarero.live.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.LabelHolder;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.event.Setting;
import com.meldavel.drarero.live.constants.ActivityData;
import com.meldavel.drarero.live.constants.GamePlayerInfo;
import com.meldavel.drarero.live.constants.TimeLineComment;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;
import com.meldavel.drarero.live.constants.TipBean;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.player.PlayInfoManager;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.presenter.GameBottomPresenter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.dialog.WordsCopyDialog;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.SubscribeButton;
import com.meldavel.drarero.live.widget.effect.FloatTextPopup;
import com.meldavel.drarero.live.widget.autotext.AutoTextLayout;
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
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentLinearLayoutManager;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.emoji.Emojicon;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.zues.widget.emoji.view.EmojiClickListener;
import tv.miroro.zues.widget.emoji.view.EmojiTextView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.miroro.zues.widget.kpswitch.util.KeyboardStatusListener;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.widget.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.widget.KPSwitchPanelLinearLayout;
import tv.miroro.zues.widget.span.ClickableTextSpan;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class GameViewBottomFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Hard cap on comment length; enforced by the LengthFilter on the input and used for the limit
     * toast in the text watcher.
     */
    private static final int MAX_COMMENT_LENGTH = 140;
    private TextView likeListView;
    private View lineGiftTop, likeTopLine;
    private RelativeLayout giftLayout;
    private AutoTextLayout autoTextLayout;
    private RecyclerView giftRecyclerView;
    private CommonRecyclerViewAdapter<TipBean> giftAdapter;

    private TextView commentCountView;
    private View emptyFooterView;
    /**
     * While true, showViewState ignores code 1 and treats the next code 2 as the end of a
     * pull-to-refresh.
     */
    private boolean refreshPending = false;
    /**
     * Set by a tap on the empty view; makes the next code 1 switch the screen to the full loading
     * state, and is cleared by code 2.
     */
    private boolean retryRequested = false;

    private PtrRefreshRecyclerView commentRecyclerView;
    private CommonRecyclerViewAdapter<TimeLineComment> commentAdapter;

    private GameBottomPresenter presenter;
    /**
     * String form of the logged-in user's coins field, or empty when nobody is logged in; bind
     * compares it with each comment author's uid to decide whether the delete icon shows.
     */
    private String currentUserId = "";

    /**
     * Handle returned by KeyboardUtils.attach; kept so onDestroy can detach the same registration.
     */
    private KeyboardStatusListener panelHandler;
    private KeyboardUtils.OnKeyboardShowingListener panelCallback;

    // ui components
    private View bottomLayout;
    private RelativeLayout editBar;
    private PastedEditText inputEdit;
    private ImageView emojiButton;
    private TextView sendButton;
    private LinearLayout bottomBar;
    private TextView shareView;
    private TextView commentView;
    private TextView likeView;
    private KPSwitchPanelLinearLayout emojiPanel;
    private EmptyLoadingView emptyView;

    private FrescoThumbnailView avatarView;
    private ImageView professionalIcon;
    private SubscribeButton subscribeButton;
    private TextView nicknameView;
    private TextView timeView;
    private TextView titleView;
    private TextView contentView;
    private TimelineCategoryBar categoryBar;

    private boolean keyboardVisible = false;
    private boolean emojiPanelVisible = false;
    /**
     * Last bar visibility posted as event 61; each post is compared against it so the same state
     * is never sent twice in a row.
     */
    private boolean lastBarVisible = true;
    /**
     * Read from the "showKeyboard" argument; when true, the first showPlayerInfo opens the editor
     * once and then clears it.
     */
    private boolean showKeyboardOnStart = false;

    /**
     * Creates the fragment with the keyboard flag stored in its arguments, so the flag is restored
     * by onCreate after the system recreates the fragment.
     */
    public static GameViewBottomFragment newInstance(boolean showKeyboard) {
        GameViewBottomFragment fragment = new GameViewBottomFragment();
        Bundle args = new Bundle();
        args.putBoolean("showKeyboard", showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must be a VideoPlayer, because the cast throws otherwise; the presenter is
     * created here, before any view exists, so createView can hand its lists to the adapters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        PlayInfoManager playInfo = ((VideoPlayer) context).getPlayInfoManager();
        presenter = new GameBottomPresenter(playInfo);

        UserInfo2 user = LoginManager.getInstance().getUser();
        // With no logged-in user currentUserId stays empty, so bind hides the delete icon unless
        // the post's creatorUid is also empty.
        if (null != user) {
            currentUserId = String.valueOf(user.coins);
        }
        Bundle arguments = getArguments();
        if (null != arguments) {
            showKeyboardOnStart = arguments.getBoolean("showKeyboard", false);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds every view, wires both adapters to the presenter's lists, and registers keyboard,
        // emoji and bus listeners; presenter.attachView and EventBus.register run last, so
        // callbacks only arrive once all fields are set.
        View root = inflater.inflate(R.layout.fragment_game_view_bottom, container, false);

        // comment recyclerView
        commentRecyclerView = (PtrRefreshRecyclerView) root.findViewById(R.id.recycler_view);
        bottomLayout = root.findViewById(R.id.ll_bottom);
        editBar = (RelativeLayout) root.findViewById(R.id.ll_edit_bar);
        inputEdit = (PastedEditText) root.findViewById(R.id.et_input);
        inputEdit.setOnPasteListener(new PastedEditText.OnPasteListener() {
            @Override
            public void onPaste() {
                // Pasted text is trimmed and rebuilt as an emoji span at the edit text's size;
                // setTextKeepState keeps the cursor where the paste left it.
                String text = inputEdit.getText().toString().trim();
                SpanBuilder spannable = EmojiManager.getInstance().buildSpannable(context, text, (int) inputEdit.getTextSize(), null);
                inputEdit.setTextKeepState(spannable);
            }
        });
        emojiButton = (ImageView) root.findViewById(R.id.iv_btn_emoji);
        sendButton = (TextView) root.findViewById(R.id.tv_btn_send);
        bottomBar = (LinearLayout) root.findViewById(R.id.ll_bottom_bar);
        shareView = (TextView) root.findViewById(R.id.tv_share);
        commentView = (TextView) root.findViewById(R.id.tv_comment);
        likeView = (TextView) root.findViewById(R.id.tv_like);
        emojiPanel = (KPSwitchPanelLinearLayout) root
                .findViewById(R.id.emoji_container);
        emptyView = (EmptyLoadingView) root.findViewById(R.id.empty_view);

        // 表情栏
        ChatEmojiMenu emojiMenu = (ChatEmojiMenu) root
                .findViewById(R.id.emoji_menu);
        // Emoji taps feed straight into inputEdit; the "backspace" code deletes backwards instead
        // of inserting an emoji.
        emojiMenu.bindEmojiSource(getChildFragmentManager(), "0",
                new EmojiClickListener() {

                    @Override
                    public void onEmojiSelected(Emojicon emojicon) {
                        if (inputEdit == null) {
                            return;
                        }
                        if ("backspace".equals(emojicon.code)) {
                            EmojiManager.deleteBackward(inputEdit);
                            return;
                        }
                        EmojiManager.insertEmojicon(inputEdit, emojicon);
                        // After the insert, the whole text is trimmed and re-spanned so that the
                        // new emoji is drawn as an image at the input's text size.
                        String text = inputEdit.getText().toString().trim();
                        SpanBuilder spannable = EmojiManager.getInstance().buildSpannable(context, text, (int) inputEdit.getTextSize(), null);
                        inputEdit.setTextKeepState(spannable);
                    }
                });


        commentRecyclerView.setUpDefault();
        // Rows come from presenter.comments, so the presenter's changes to that list appear only
        // after a notify call on this adapter or the recycler.
        commentAdapter = new CommonRecyclerViewAdapter<TimeLineComment>(presenter.comments, R.layout.item_dynamics_comments

                , new PositionClickListener() {
            @Override
            public void onPositionClick(View view, int position) {
                // Adapter positions count the header added below, so they are shifted into list
                // indexes: with one header, adapter position 1 becomes comment 0, and a tap on the
                // header gives -1, which the range checks reject.
                position = position - commentRecyclerView.getHeaderCount();
                switch (view.getId()) {
                    case R.id.iv_avatar: {
                        List<TimeLineComment> replyInfos = presenter.comments;
                        if (position >= 0 && position < replyInfos.size()) {
                            JSONObject data = KasUtil.toJsonObject(new Object[]{"_fromView", "19"});
                            ActivityNavigator.showUserProfile(context, data, null, replyInfos.get(position).author.uid, null, false, "");
                        }
                        break;
                    }
                    case R.id.iv_delete: {
                        // Deleting requires a login; ensureLoggedIn returning false stops the tap
                        // here.
                        if (!KasUtil.ensureLoggedIn(context, null)) {
                            return;
                        }
                        UserInfo2 user = LoginManager.getInstance().getUser();
                        List<TimeLineComment> replyInfos = presenter.comments;
                        if (position < 0 || position >= replyInfos.size()) {
                            return;
                        }
                        GamePlayerInfo playerInfo = presenter.playerInfo;
                        TimeLineComment reply = replyInfos.get(position);

                        // Deletion is allowed for the owner of the post (playerInfo.creatorUid) or the
                        // author of the comment. bind() shows the delete icon under the same rule,
                        // so change both together.
                        if (!(playerInfo != null && String.valueOf(user.coins).equals(playerInfo.creatorUid)) && !reply.author.uid.equals(String.valueOf(user.coins))) {
                            return;
                        }
                        final int pos = position;
                        // Deletion runs only after confirmation; pos is copied to a final local so
                        // that the listener can read it.
                        SweetAlertDialog dialog = new SweetAlertDialog(context)
                                .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        presenter.deleteComment(pos);
                                    }
                                }).setCancelText(context.getString(R.string.alert_dialog_cancel)).setConfirmText(context.getString(R.string.alert_dialog_ok)).setContentText(context.getString(R.string.dynamics_comment_delete_alert));
                        // Dialog width is the screen width minus the horizontal alert margin on
                        // both sides, e.g. 1080 px minus 2 × 48 px gives 984 px.
                        dialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * (context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h)), ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Showing a dialog on a finishing activity is skipped; the dialog is then
                        // never shown.
                        if (null != getActivity() && !getActivity().isFinishing()) {
                            dialog.show();
                        }
                        break;
                    }
                    // Any other clickable part of a row, in practice tv_content, marks that
                    // comment as selected in the presenter and opens the editor.
                    default:
                        presenter.selectComment(position);
                        showCommentEditor();
                }
            }
        }, new PositionLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                // Returning true consumes the long press, so the click listener on tv_content does
                // not also fire.
                if (v.getId() == R.id.tv_content) {
                    WordsCopyDialog.showWithHighlight((TextView) v, getFragmentManager(), getResources(), false, -1);
                }
                return true;
            }
        }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder holder, TimeLineComment comment) {
                // Only the exact string "female" picks the female avatar and gender icon; any
                // other value, null included, gets the male defaults.
                int drawable = R.drawable.default_user_icon, genderDrawable = R.drawable
                        .user_man_big;
                if ("female".equals(comment.author.gender)) {
                    drawable = R.drawable.default_user_icon_f;
                    genderDrawable = R.drawable.user_female_big;
                }
                SpanBuilder nicknameSpan = new SpanBuilder();
                nicknameSpan.append(comment.author.nickname).append("  ")
                        .appendDrawable(context, genderDrawable);
                holder.setImage(R.id.iv_avatar, comment.author.avatar, drawable, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH)
                        .setText(R.id.tv_nickname, nicknameSpan)
                        .setText(R.id.tv_time, NumberFormatUtils.formatTime(comment.createTime))
                        .setClickListener(new int[]{R.id.iv_avatar, R.id.iv_delete, R.id.tv_content})
                        .setLongClickListener(R.id.tv_content);
                ((EmojiTextView) holder.getView(R.id.tv_content)).setEmojiText((comment.content));
                // The delete icon shows when the viewer wrote the comment or created the post;
                // onPositionClick repeats the same check before deleting.
                boolean showDelete = currentUserId.equals(comment.author.uid);
                GamePlayerInfo playerInfo = presenter.playerInfo;
                if (null != playerInfo && playerInfo.creatorUid.equals(currentUserId))
                    showDelete = true;
                holder.setVisible(showDelete, R.id.iv_delete);
            }
        };
        commentRecyclerView.setAdapter(commentAdapter);
        commentRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // False requests the next page; true, as used by initViews and the retry tap,
                // starts from the first page.
                presenter.loadComments(false);
            }
        });
        // Pull-to-refresh is switched off; the list only grows through load-more.
        commentRecyclerView.setRefreshEnabled(false);

        // empty view
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this load as a user retry so a failure replaces the list with the error
                // state. See showViewState case 1.
                retryRequested = true;
                presenter.loadComments(true);
            }
        });

        /**
         * header
         */
        View headerView = inflater.inflate(R.layout.header_game_view_bottom, commentRecyclerView, false);

        avatarView = (FrescoThumbnailView) headerView
                .findViewById(R.id.iv_avatar);
        professionalIcon = (ImageView) headerView.findViewById(R.id.iv_professional);
        subscribeButton = (SubscribeButton) headerView.findViewById(R.id.subscribe_btn);
        nicknameView = (TextView) headerView.findViewById(R.id.tv_nickname);
        timeView = (TextView) headerView.findViewById(R.id.tv_time);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        // Long press on the title or description opens the copy dialog, unless the activity is
        // already finishing.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!getActivity().isFinishing()) {
                    WordsCopyDialog.showWithHighlight(titleView,
                            getFragmentManager(), getResources(), true, -1);
                }

                return true;
            }
        });
        contentView = (TextView) headerView.findViewById(R.id.tv_content);

        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!getActivity().isFinishing()) {
                    WordsCopyDialog.showWithHighlight(contentView,
                            getFragmentManager(), getResources(), true, -1);
                }
                return true;
            }
        });
        categoryBar = (TimelineCategoryBar) headerView.findViewById(R.id.timeline_category_bar);
        lineGiftTop = headerView.findViewById(R.id.line_gift_top);
        giftLayout = (RelativeLayout) headerView.findViewById(R.id.rl_gift);
        autoTextLayout = (AutoTextLayout) headerView.findViewById(R.id.autotext);
        giftRecyclerView = (RecyclerView) headerView.findViewById(R.id.recycler_gift_list);
        likeListView = (TextView) headerView.findViewById(R.id.tv_like_list);
        likeTopLine = headerView.findViewById(R.id.line_like_top);
        commentCountView = (TextView) headerView.findViewById(R.id.tv_comment_count);
        // Empty-list footer, added or removed by updateFooterVisibility instead of being inflated
        // each time.
        emptyFooterView = inflater.inflate(R.layout.footer_empty, commentRecyclerView, false);


        // Gifts scroll horizontally; the wrap-content manager lets the header size itself to the
        // row's height.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        giftRecyclerView.setLayoutManager(layoutManager);
        giftAdapter = new CommonRecyclerViewAdapter<TipBean>(presenter.tips,
                R.layout.item_game_view_gift, new PositionClickListener() {
            @Override
            public void onPositionClick(View view, int position) {
                // Gift positions need no header shift, because this recycler has no header.
                List<TipBean> replyInfos = presenter.tips;
                if (position >= 0 && position < replyInfos.size()) {
                    JSONObject data = KasUtil.toJsonObject(new Object[]{"_fromView", "19"});
                    ActivityNavigator.showUserProfile(context, data, null, replyInfos.get(position).sender.uid, null, false, "");
                }
            }
        }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder holder, TipBean tip) {
                int drawable = "female".equals(tip.sender.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
                // The first three tippers by list position get crowns 1 to 3; e.g. a tip at index
                // 1 shows crown_2 and one at index 3 hides the crown.
                if (presenter.tips.indexOf(tip) == 0) {
                    holder.setVisible(true, R.id.iv_crown);
                    holder.setImageResource(R.id.iv_crown, R.drawable.crown_1);
                } else if (presenter.tips.indexOf(tip) == 1) {
                    holder.setVisible(true, R.id.iv_crown);
                    holder.setImageResource(R.id.iv_crown, R.drawable.crown_2);
                } else if (presenter.tips.indexOf(tip) == 2) {
                    holder.setVisible(true, R.id.iv_crown);
                    holder.setImageResource(R.id.iv_crown, R.drawable.crown_3);
                } else {
                    holder.setVisible(false, R.id.iv_crown);
                }
                // tipCount is parsed to pick the plural form and formatted separately for display.
                holder.setImage(R.id.iv_image, tip.sender.avatar, drawable, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH)
                        .setText(R.id.tv_nickname, tip.sender.nickname)
                        .setText(R.id.tv_gift_count, context.getResources().getQuantityString(R.plurals.tip_count, StringUtils.parseInt(String.valueOf(tip.tipCount)), NumberFormatUtils.format(String.valueOf(tip.tipCount))))
                        .setClickListener(R.id.iv_image);
            }
        };
        giftRecyclerView.setAdapter(giftAdapter);
        // The header is added after both adapters are set up, so it becomes the first item of the
        // comment list and every tap there uses the shift above.
        commentRecyclerView.addHeader(headerView);
        avatarView.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        headerView.findViewById(R.id.tv_more_gift).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The filter blocks input past MAX_COMMENT_LENGTH characters, so the watcher below sees at
        // most that many.
        InputFilter[] inputFilter = new InputFilter[1];
        inputFilter[0] = new InputFilter.LengthFilter(
                MAX_COMMENT_LENGTH);
        inputEdit.setFilters(inputFilter);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only action id 4 sends; returning true consumes every editor action, including
                // those that do nothing here.
                if (4 == actionId) {
                    sendButton.performClick();
                }
                return true;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only for text that is not blank after trimming; at
                // the cap (trimmed length ≥ 140) a toast names the limit on each further edit.
                String content = s.toString().trim();
                if (StringUtils.isEmpty(content)) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                    if (content.length() >= MAX_COMMENT_LENGTH) {
                        ToastUtils.showShort(context, context.getString(R.string.dynamics_comment_max_length_hint, MAX_COMMENT_LENGTH));
                    }
                }
            }
        });

        /**
         * 键盘
         */
        panelCallback = new KeyboardUtils.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean visible) {
                // The bar counts as visible only when neither the keyboard nor the emoji panel is
                // up; e.g. keyboard hidden with the panel open gives false, and event 61 is posted
                // only if that differs from lastBarVisible.
                keyboardVisible = visible;
                boolean newState = !keyboardVisible && !emojiPanelVisible;
                if (newState != lastBarVisible) {
                    EventBus.post(new BusEvent(61, newState));
                    lastBarVisible = newState;
                }
                // With the keyboard up the switch button offers the emoji icon again, because the
                // panel and the keyboard are not shown together.
                if (visible) {
                    emojiButton.setImageResource(R.drawable.im_emoji);
                }
                // Once the keyboard goes away, immersive mode is restored on the player.
                if (!visible && null != context
                        && context instanceof VideoPlayer) {
                    ((VideoPlayer) context).setImmersive(true);
                }
            }
        };
        // The panel is tied to the activity's keyboard height detection, and the soft input mode
        // is set for the player's current full-screen state.
        panelHandler = KeyboardUtils.attach(getActivity(), emojiPanel,
                panelCallback, ((VideoPlayer) context).isFullScreen());
        ((VideoPlayer) context).applySoftInputMode(((VideoPlayer) context).isFullScreen());
        // The emoji button toggles between the panel and the keyboard on inputEdit; the callback
        // gets the panel's new visibility.
        KPSwitchConflictUtil.attach(emojiPanel, emojiButton, inputEdit,
                new KPSwitchConflictUtil.SwitchClickListener() {

                    @Override
                    public void onClickSwitch(boolean visible) {
                        if (visible) {
                            emojiButton.setImageResource(R.drawable.im_keyboard);
                        } else {
                            emojiButton.setImageResource(R.drawable.im_emoji);
                        }
                        emojiPanelVisible = visible;
                        // Bar state is checked 130 ms later rather than at once, so it reads
                        // keyboardVisible as it stands after the switch.
                        emojiPanel.postDelayed(new BarStateRunnable(), 130);
                    }
                });

        shareView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        presenter.attachView(this);
        EventBus.register(this);
        return root;
    }

    @Override
    protected void initViews() {
        // Draws whatever player info the presenter already holds, then requests the detail and the
        // first page of comments.
        showPlayerInfo(presenter.getPlayerInfo());
        presenter.loadDetail();
        presenter.loadComments(true);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration and presenter attachment made at the end of createView.
        EventBus.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Keyboard detection was attached to the activity, so it is detached here together with
        // the host's notification; panelCallback and panelHandler are then dropped.
        KeyboardUtils.detach((Activity) context, panelHandler);
        if (null != context && context instanceof VideoPlayer) {
            ((VideoPlayer) context).onBottomViewDestroy();
        }
        panelCallback = null;
        panelHandler = null;
        StringUtils.clearCache();
        super.onDestroy();
        // The auto-scrolling text layout is released after super.onDestroy.
        if (autoTextLayout != null) {
            autoTextLayout.release();
        }
    }

    /**
     * Any LabelHolder event reloads the detail, which also refreshes the gift data.
     */
    @Subscribe
    public void onSendGameGiftEvent(LabelHolder labelHolder) {
        if (isContextGone()) {
            return;
        }
        presenter.loadDetail();
    }


    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isContextGone()) {
            return;
        }
        // Only types 6 and 7 carrying Boolean true are handled: currentUserId is reread and every
        // row is rebound, so delete icons follow the new login; false is ignored.
        if ((event.type == 6 || event.type == 7)
                && event.data instanceof Boolean) {
            if ((Boolean) event.data) {
                UserInfo2 user = LoginManager.getInstance().getUser();
                if (null != user) {
                    currentUserId = String.valueOf(user.coins);
                } else {
                    currentUserId = "";
                }
                if (null != commentAdapter) {
                    commentAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Only events whose name matches the post's creatorUid change the button, using state 1 for
     * subscribed and 0 otherwise.
     */
    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag flag) {
        if (isContextGone()) {
            return;
        }
        GamePlayerInfo playerInfo = presenter.getPlayerInfo();
        if (playerInfo == null) {
            return;
        }
        String creatorUid = playerInfo.creatorUid;
        if (!StringUtils.isEmpty(flag.name) && flag.name.equals(creatorUid)) {
            if (flag.subscribed) {
                setFollowState(1);
            } else {
                setFollowState(0);

            }
        }
    }

    @Subscribe
    public void onKeyboardEvent(Setting setting) {
        // Only MODE_FIRST settings resize the emoji panel, to setting.value.
        if (setting.mode != Setting.MODE_FIRST) {
            return;
        }
        emojiPanel.refreshHeight(setting.value);
    }

    /**
     * Maps the presenter's state codes onto the list, empty view and bottom bar.
     */
    @Override
    public void showViewState(int code) {
        switch (code) {
            case 1: {
                if (refreshPending) {
                    return;
                }
                // On a user retry the list and bottom bar are hidden and the empty view shows its
                // loading state.
                if (retryRequested) {
                    commentRecyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            }
            case 2:
                // A load finished: a pending refresh is completed, the retry flag is cleared and
                // the list replaces the empty view.
                if (refreshPending) {
                    commentRecyclerView.refreshComplete();
                    refreshPending = false;
                }
                retryRequested = false;
                emptyView.setVisibility(View.GONE);
                commentRecyclerView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                commentRecyclerView.notifyDataChanged();
                break;
            // Code 7 disables load-more and shows a toast; code 8 turns load-more back on.
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                commentRecyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                commentRecyclerView.setLoadMoreEnabled(true);
                break;
            case 3:
            case 4:
            case 5:
            // Codes 3 to 6 go unchanged to EmptyLoadingView.setState, so they must match that
            // view's state values.
            case 6: {
                commentRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(code);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar: {
                GamePlayerInfo playerInfo = presenter.getPlayerInfo();
                if (playerInfo == null) {
                    return;
                }
                // Tapping the header avatar opens the post creator's profile with the same source
                // tag the comment rows use.
                JSONObject data = KasUtil.toJsonObject(new Object[]{"_fromView", "19"});
                ActivityNavigator.showUserProfile(context, data, null, playerInfo.creatorUid, null, false, "");
                break;
            }
            case R.id.subscribe_btn:
                presenter.toggleFollow();
                break;
            case R.id.tv_btn_send: {
                // Blank input gets a toast; otherwise the text is sent only after the login check
                // succeeds.
                String text = inputEdit.getText().toString().trim();
                if (StringUtils.isEmpty(text)) {
                    ToastUtils.showShort(context, R.string.content_no_null);
                    return;
                }
                if (KasUtil.ensureLoggedIn(context, null)) {
                    presenter.sendComment(text);
                }
                break;
            }
            case R.id.tv_comment:
                // -1 selects no comment, unlike a row tap, which passes that comment's index.
                presenter.selectComment(-1);
                showCommentEditor();
                break;
            case R.id.tv_like:
                presenter.toggleLike(v);
                break;
            case R.id.tv_more_gift:{
                GamePlayerInfo playerInfo = presenter.getPlayerInfo();
                if (playerInfo == null) {
                    return;
                }
                ActivityNavigator.openGiftRank(context, playerInfo.playerId);
                break;
            }
            case R.id.tv_share: {
                openShareDialog();

                break;
            }
        }
    }

    /**
     * A null player info is ignored, which leaves the header as it was.
     */
    public void showPlayerInfo(GamePlayerInfo playerInfo) {
        if (playerInfo == null) {
            return;
        }
        int image = R.drawable.default_user_icon, genderDrawable = R.drawable.user_man_big;
        if ("female".equals(playerInfo.creatorGender)) {
            image = R.drawable.default_user_icon_f;
            genderDrawable = R.drawable.user_female_big;
        }
        avatarView.loadFallbackResized(playerInfo.creatorAvatar, image, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH);
        professionalIcon.setVisibility(playerInfo.isProfessional ? View.VISIBLE : View.GONE);
        SpanBuilder nicknameSpan = new SpanBuilder();
        nicknameSpan.append(playerInfo.creatorNickname).append("  ")
                .appendDrawable(context, genderDrawable);
        nicknameView.setText(nicknameSpan);
        // A createTime of 0 leaves the time line blank instead of formatting it.
        if (playerInfo.createTime != 0) {
            timeView.setText(NumberFormatUtils.formatTime(playerInfo.createTime));
        } else {
            timeView.setText("");
        }
        // Subscribed maps to state -1 here, while onRefreshSubscribeEvent uses 1; both pass the
        // value straight to SubscribeButton.setState.
        if (playerInfo.isSubscribed) {
            setFollowState(-1);
        } else {
            setFollowState(0);
        }
        if (StringUtils.isEmpty(playerInfo.videoTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(playerInfo.videoTitle);
        }
        if (StringUtils.isEmpty(playerInfo.description)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(playerInfo.description);
        }
        categoryBar.showCategoriesAndLabels(playerInfo.category, playerInfo.labels);

        SpanBuilder shareSpan = new SpanBuilder();
        shareSpan.appendDrawableDimen(context, R.drawable.dynamics_detail_bottom_share, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        shareView.setText(shareSpan);

        SpanBuilder replySpan = new SpanBuilder();
        replySpan.appendDrawableDimen(context, R.drawable.dynamics_detail_bottom_reply, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        replySpan.append(NumberFormatUtils.format(playerInfo.commentCount));
        commentView.setText(replySpan);

        // The empty footer shows only when the count is empty or "0" and no comments have loaded;
        // e.g. a count of "0" with two loaded comments hides it.
        if ((StringUtils.isEmpty(playerInfo.commentCount) || "0".equals(playerInfo.commentCount)) && StringUtils.isEmpty(presenter.comments)) {
            updateFooterVisibility(true);
        } else {
            updateFooterVisibility(false);
        }

        updateLikeView(playerInfo.isLiked, playerInfo.likeCount);

        // Posted so the editor opens after inputEdit is laid out; the flag is cleared so that
        // later detail reloads do not reopen it.
        if (showKeyboardOnStart) {
            inputEdit.post(new
                                   Runnable() {
                                       @Override
                                       public void run() {
                                           showCommentEditor();
                                           showKeyboardOnStart = false;
                                       }
                                   }

        );
        }
    }

    public void showActivityData(ActivityData activityData) {
        // A null object, or all three of texts, tips and likes empty, hides the whole section and
        // its divider lines.
        if (null == activityData || StringUtils.isEmpty(activityData.texts) && StringUtils.isEmpty(activityData.tips) && StringUtils.isEmpty(activityData.likes)) {
            lineGiftTop.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
            giftRecyclerView.setVisibility(View.GONE);
            likeTopLine.setVisibility(View.GONE);
            likeListView.setVisibility(View.GONE);
            return;
        }
        lineGiftTop.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(activityData.texts)) {
            giftLayout.setVisibility(View.GONE);
        } else {
            giftLayout.setVisibility(View.VISIBLE);
            autoTextLayout.setData(activityData.texts);
        }

        // Gift rows are drawn from presenter.tips; activityData.tips only decides whether the list
        // is shown before it is rebound.
        if (StringUtils.isEmpty(activityData.tips)) {
            giftRecyclerView.setVisibility(View.GONE);
        } else {
            giftRecyclerView.setVisibility(View.VISIBLE);
            giftAdapter.notifyDataSetChanged();
        }

        if (StringUtils.isEmpty(activityData.likes)) {
            likeListView.setVisibility(View.GONE);
            likeTopLine.setVisibility(View.GONE);
        } else {
            likeListView.setVisibility(View.VISIBLE);
            likeTopLine.setVisibility(View.VISIBLE);
            final List<TimeLineLikeBean> likes = activityData.likes;
            SpanBuilder screenNameSpan = new SpanBuilder();
            screenNameSpan.appendDrawableDimen(context, R.drawable.dynamics_like_icon, R.dimen.topic_and_dynamics_icon_width, R.dimen.topic_and_dynamics_icon_height);
            int color = context.getResources().getColor(R.color.dynamics_like_color);
            // Nicknames are joined with "，", each one clickable to open that user's profile; e.g.
            // two likes A and B, then a total of "12", gives icon, A，B and the formatted total
            // text.
            for (int i = 0; i < likes.size(); i++) {
                final TimeLineLikeBean like = likes.get(i);
                ClickableTextSpan.Options span = new ClickableTextSpan.Options(like.user.nickname, color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject data = KasUtil.toJsonObject(new Object[]{"_fromView", "19"});
                        ActivityNavigator.showUserProfile(context, data, null, like.user.uid, null, false, "");
                    }
                });
                if (i > 0) {
                    screenNameSpan.append("，");
                }
                screenNameSpan.appendWithSpan(like.user.nickname, new ClickableTextSpan(context, span));
            }
            // The trailing total is clickable too and opens the full like list for the presenter's
            // room id.
            ClickableTextSpan.Options span = new ClickableTextSpan.Options(null, color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String roomId = presenter.getRoomId();
                    ActivityNavigator.openDynamicsLikeList(context, roomId);
                }
            });
            screenNameSpan.appendWithSpan(context.getResources().getQuantityString(R.plurals.dynamics_detail_like_total, StringUtils.parseInt(activityData.likeCount), NumberFormatUtils.format(activityData.likeCount)), new ClickableTextSpan(context, span));

            // LinkTouchMovementMethod lets the clickable spans receive taps; the view is made
            // unfocusable.
            likeListView.setMovementMethod(LinkTouchMovementMethod.getInstance());
            likeListView.setFocusable(false);
            likeListView.setText(screenNameSpan);
        }

    }

    /**
     * Passes the value straight through; the codes used in this fragment are -1, 0 and 1.
     */
    public void setFollowState(int flag) {
        subscribeButton.setState(flag);
    }


    public String getViewPath() {
        // The host must be a BaseActivity, or the cast throws.
        return ((BaseActivity) context).viewPath;
    }

    /**
     * The icon shows liked or not liked; a blank count draws the icon alone, otherwise the count
     * is yellow when liked and light grey when not.
     */
    public void updateLikeView(boolean isLike, String likeCount) {
        SpanBuilder likeSpan = new SpanBuilder();
        likeSpan.appendDrawableDimen(context, isLike ? R.drawable.dynamics_detail_bottom_liked : R.drawable.dynamics_detail_bottom_like, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item);
        if (!StringUtils.isBlank(likeCount)) {
            if (isLike) {
                likeSpan.appendWithSpan(NumberFormatUtils.format(likeCount), new ForegroundColorSpan(context.getResources().getColor(R.color.kas_yellow)));
            } else {
                likeSpan.appendWithSpan(NumberFormatUtils.format(likeCount), new ForegroundColorSpan(context.getResources().getColor(R.color.kas_littlegray)));
            }
        }
        likeView.setText(likeSpan);
    }

    /**
     * Updates the bottom reply button and the header count together, the header using the plural
     * form chosen by the parsed count, then rebinds the rows.
     */
    public void updateCommentCount(String replyCount) {
        SpanBuilder replySpan = new SpanBuilder();
        replySpan.appendDrawableDimen(context, R.drawable.dynamics_detail_bottom_reply, R.dimen.dynamics_bottom_item, R.dimen.dynamics_bottom_item).append(" ").append(NumberFormatUtils.format(replyCount));
        commentView.setText(replySpan);

        SpanBuilder countSpan = new SpanBuilder();
        countSpan.appendDrawableDimen(context, R.drawable.dynamics_comment, R.dimen.topic_and_dynamics_icon_width, R.dimen.topic_and_dynamics_icon_height).append(" ").append(context.getResources().getQuantityString(R.plurals.dynamics_header_comments, StringUtils.parseInt(replyCount), NumberFormatUtils.format(replyCount)));
        commentCountView.setText(countSpan);
        commentAdapter.notifyDataSetChanged();

        GamePlayerInfo playerInfo = presenter.getPlayerInfo();
        // Without player info the footer is left as it was.
        if (playerInfo == null) {
            return;
        }
        if ((StringUtils.isEmpty(replyCount) || "0".equals(playerInfo.commentCount)) && StringUtils.isEmpty(presenter.comments)) {
            updateFooterVisibility(true);
        } else {
            updateFooterVisibility(false);
        }
    }

    public void onSubscribeResult(boolean isSuccess, View view, int errCode, String msg) {
        if (isSuccess) {
            // Success with no anchor view shows nothing.
            if (view == null) {
                return;
            }
            FloatTextPopup animation = new FloatTextPopup(view.getContext());
            animation.setText("+1");
            animation.showAt(view);
        } else {
            // Error code 401 goes to the login timeout handler instead of a toast; any other
            // failure shows the server message, or the default text if it is empty.
            if (errCode == 401) {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            if (StringUtils.isEmpty(msg)) {
                msg = context.getString(R.string.subscribe_failed);
            }
            ToastUtils.showShort(context, msg);
        }
    }

    public void onSendResult(boolean isSuccess, int errCode, String msg) {
        if (isSuccess) {
            // After a successful send the input is cleared, the emoji panel and keyboard are
            // hidden, and the switch button goes back to the emoji icon.
            inputEdit.setText("");
            emojiPanel.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(inputEdit);
            emojiButton.setImageResource(R.drawable.im_emoji);
        } else {
            if (errCode == 401) {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            // Any exception while building or showing the failure toast is dropped.
            try {
                if (StringUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.dynamics_reply_error);
                }
                ToastUtils.showShort(context, msg);
            } catch (Exception e) {

            }
        }
    }


    /**
     * 关注操作结果
     */
    public void onSubscribeToggled(boolean finalState, boolean success) {
        // Success toasts depend on the final follow state; a failure always shows the same
        // message.
        if (success) {
            if (finalState) {
                ToastUtils.showShort(context, R.string.subscribe_success);
            } else {
                ToastUtils.showShort(context, R.string.unsubscribe_success);
            }
        } else {
            ToastUtils.showShort(context, R.string.subscribe_failed);
        }
    }

    public void setCommentHint(String user) {
        // An empty name restores the default hint; otherwise the hint names the user being replied
        // to.
        if (StringUtils.isEmpty(user)) {
            inputEdit.setHint(R.string.str_comment_hint);
        } else {
            inputEdit.setHint(context.getString(R.string.reply_hint, user));
        }
    }

    public void onDeleteResult(boolean success, int position, int errCode, String msg) {
        if (success) {
            ToastUtils.showShort(context, R.string.dynamics_comment_delete_success);
            // Removal is announced at the position passed in, without the header shift used for
            // taps.
            commentAdapter.notifyItemRemoved(position);
        } else {
            // As with sending, code 401 goes to the login timeout handler; other failures toast
            // the message or a default.
            if (401 == errCode) {
                KasUtil.handleLoginTimeout(context, null);
                return;
            }
            if (StringUtils.isEmpty(msg)) {
                msg = context.getString(R.string.dynamics_comment_delete_failture);
            }
            ToastUtils.showShort(context, msg);
        }
    }


    private void openShareDialog() {
        // Sharing needs a loaded player info; otherwise the tap does nothing.
        GamePlayerInfo playerInfo = presenter.getPlayerInfo();
        if (playerInfo == null) {
            return;
        }
        KasUtil.showShareDialog(context, 4, playerInfo.playerId, 2, 1, "");
    }

    private void updateFooterVisibility(boolean visible) {
        if (visible) {
            // The contains checks keep the footer from being added twice or detached when it is
            // absent.
            if (!commentRecyclerView.containsFooter(emptyFooterView)) {
                commentRecyclerView.addFooter(emptyFooterView);
            }
        } else {
            if (commentRecyclerView.containsFooter(emptyFooterView)) {
                commentRecyclerView.detachFooter(emptyFooterView);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is consumed only when hideInputPanels found something to close; otherwise
        // false lets the caller handle it.
        if (4 == keyCode && hideInputPanels()) {
            return true;
        }

        return false;
    }

    /**
     * 点击输入框上方时隐藏输入框
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN events count, and they are consumed only when they land above the input
        // and something was open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isTouchAboveInput(ev)) {
            if (hideInputPanels()) {
                return true;
            }
        }

        return false;
    }

    public boolean isTouchAboveInput(MotionEvent event) {
        // Compares the touch's y with the input's top in window coordinates; e.g. top 1500 and y
        // 1200 gives true, y 1600 gives false, and an absent or hidden input counts every touch as
        // above.
        View v = inputEdit;
        if (null != v && v.getVisibility() == View.VISIBLE) {
            int[] location = new int[]{0, 0};
            v.getLocationInWindow(location);
            int top = location[1];

            if (event.getY() > top) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the emoji panel, the keyboard or the edit bar was showing; whatever the
     * result, a delayed task swaps the edit bar back to the bottom bar and posts event 61 with
     * true.
     */
    public boolean hideInputPanels() {
        boolean result = false;

        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            emojiButton.setImageResource(R.drawable.im_emoji);
            emojiPanelVisible = false;
            result = true;
        }

        // When the keyboard was up, the swap waits 300 ms after the hide call; otherwise it runs
        // on the next loop pass.
        long delayTime = 0;
        if (keyboardVisible) {
            KeyboardUtils.hideKeyboard(inputEdit);
            emojiButton.setImageResource(R.drawable.im_emoji);
            result = true;
            delayTime = 300;
        }

        // An edit bar still on screen also counts as something to close, even with the keyboard
        // and panel already gone.
        if ((null != editBar && editBar.getVisibility() == View.VISIBLE)) {
            result = true;
        }

        if (null != inputEdit) {
            inputEdit.postDelayed(new
            Runnable() {
                @Override
                public void run() {
                    // lastBarVisible is set to match the posted event, so a later check does not
                    // post it again.
                    if (null != editBar && null != bottomBar) {
                        editBar.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.VISIBLE);
                        EventBus.post(new BusEvent(61, true));
                        lastBarVisible = true;
                    }
                }
            }

            , delayTime);
        }

        return result;
    }

    private void showCommentEditor() {
        // The edit bar replaces the bottom bar before the keyboard is requested on inputEdit.
        editBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        KeyboardUtils.showKeyboard(inputEdit);
    }

    public void showNoMore() {
        commentRecyclerView.showNoMore();
    }

    public boolean isKeyboardShowing() {
        return keyboardVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies immersive mode and tells the host whenever the fragment resumes, when the host
        // is a VideoPlayer.
        if (!(null == context || !(context instanceof VideoPlayer))) {
            ((VideoPlayer) context).setImmersive(true);
            ((VideoPlayer) context).onBottomViewResume();
        }
    }

    /**
     * Same visibility check as panelCallback, run after the emoji switch so the bar event follows
     * the panel's new state.
     */
    private class BarStateRunnable implements Runnable {
        @Override
        public void run() {
            boolean newState = !keyboardVisible && !emojiPanelVisible;
            if (newState != lastBarVisible) {
                EventBus.post(new BusEvent(61, newState));
                lastBarVisible = newState;
            }
        }
    }

}
