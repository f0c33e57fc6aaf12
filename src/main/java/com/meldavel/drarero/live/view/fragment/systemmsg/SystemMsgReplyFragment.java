/*
 * Shows the "reply to me" system messages in a pull-to-refresh list, managed the same way as the
 * like list, and adds an inline reply composer. Tapping a row's reply icon, or choosing Reply from
 * the long menu, calls replyTo: it opens the bottom input bar, stores the target item in the
 * presenter through setMessage, and then brings up the keyboard. The send button and the
 * keyboard's send action both pass the trimmed text to sendReply, and the presenter reports back
 * through onSendResult, which clears the composer on success. The emoji panel, the keyboard and
 * the bottom bar are closed together by hideInputPanels, which the public onKeyBack and
 * onTouchEvent expose so a caller can close the composer. The fragment registers on the event bus
 * and attaches to the presenter at the end of createView, and undoes both in onDestroyView.
 */
package com.meldavel.drarero.live.view.fragment.systemmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.FeedItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.presenter.message.SystemMsgReplyPresenter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.SystemMessageActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.ChoiceDialog;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import org.json.JSONObject;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.emoji.Emojicon;
import tv.miroro.zues.widget.emoji.view.ChatEmojiMenu;
import tv.miroro.zues.widget.emoji.view.EmojiClickListener;
import tv.miroro.zues.widget.emoji.view.EmojiTextView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;
import tv.miroro.zues.widget.kpswitch.util.KPSwitchConflictUtil;
import tv.miroro.zues.widget.kpswitch.widget.KPSwitchPanelLinearLayout;
import tv.miroro.zues.widget.span.SpanBuilder;

/**
 * 类介绍：回复我的
 */
public class SystemMsgReplyFragment extends BaseFragment {
    /**
     * These values serve both as row indexes into tabItems and as the row numbers that
     * ChoiceDialog reports back to showActionMenu, so they must stay 0, 1 and 2 in menu order.
     */
    private static final int TAB_LOOK = 0;
    private static final int TAB_REPLY = 1;
    private static final int TAB_PROFILE = 2;
    /**
     * Reaching this length only shows a hint toast on each text change; the watcher below does not
     * cut the input.
     */
    private static final int MAX_CONTENT_LENGTH = 140;
    private PtrRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private LinearLayout bottomBar;
    private KPSwitchPanelLinearLayout emojiPanel;
    private PastedEditText inputEdit;
    private TextView sendButton;
    private ImageView emojiToggle;

    private CommonRecyclerViewAdapter<FeedItem> adapter;

    private SystemMsgReplyPresenter presenter;
    private boolean isRefreshing = false;
    private boolean showEmptyOnLoad = true;
    private boolean hasRequested = false;
    /**
     * Set by the keyboard listener attached in createView and read by hideInputPanels to decide
     * whether to hide the keyboard.
     */
    private boolean isKeyboardShown = false;

    /**
     * Each row is one menu entry: column 0 holds its tab value and column 1 its string resource,
     * while column 2 is never filled and stays null.
     */
    private Integer[][] tabItems = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SystemMsgReplyPresenter();

        // Built as 3 by 3; for example, row 1 becomes {1, R.string.reply_main, null}.
        tabItems = new Integer[3][3];
        tabItems[TAB_LOOK][0] = TAB_LOOK;
        tabItems[TAB_LOOK][1] = R.string.look_main;

        tabItems[TAB_REPLY][0] = TAB_REPLY;
        tabItems[TAB_REPLY][1] = R.string.reply_main;

        tabItems[TAB_PROFILE][0] = TAB_PROFILE;
        tabItems[TAB_PROFILE][1] = R.string.profile_detail;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_system_msg_reply, container, false);
        recyclerView = (PtrRefreshRecyclerView) content.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) content.findViewById(R.id.empty_view);

        recyclerView.getRecyclerView().setPadding(0, ScreenUtils.dpToPx(context, 10.0F), 0, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.setUpDefault();
        adapter = new CommonRecyclerViewAdapter<FeedItem>(presenter.items, R.layout.reply_msg_list_item,
                new PositionClickListener() {
                    @Override
                    public void onPositionClick(View v, int position) {
                        // Ignores positions outside the current list, which can happen if a click
                        // lands after the list has changed.
                        if (position < 0 || position >= presenter.items.size()) {
                            return;
                        }
                        final FeedItem item = presenter.items.get(position);
                        // Only clicks from iv_reply, registered through setClickListener in bind,
                        // go straight to replyTo; a click on any other view opens the action menu.
                        switch (v.getId()) {
                            //回复
                            case R.id.iv_reply:
                                replyTo(item);
                                break;
                            default:
                                showActionMenu(tabItems, item);
                                break;
                        }
                    }
                }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder holder, FeedItem item) {
                int defaultRes = "female".equals(item.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
                holder.setImage(R.id.iv_thumb, item.avatar, defaultRes, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH)
                        .setText(R.id.tv_name, item.nickname)
                        .setText(R.id.tv_time, item.time == 0 ? "" : NumberFormatUtils.formatTime(item.time))
                        .setClickListener(R.id.iv_reply);
                ((EmojiTextView) holder.getView(R.id.tv_content)).setEmojiText(item.content);
                EmojiTextView firstTop = (EmojiTextView) holder.getView(R.id.tv_first_top);
                if (StringUtils.isEmpty(item.originalContent)) {
                    firstTop.setVisibility(View.GONE);
                } else {
                    firstTop.setVisibility(View.VISIBLE);
                    firstTop.setEmojiText(item.originalContent);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadReplyList(false);
            }
        });
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                presenter.loadReplyList(true);
            }
        });
        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyOnLoad = true;
                presenter.loadReplyList(true);
            }
        });
        emptyView.setOnLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to log in with the same source tag, "17", that this fragment's
                // navigation calls use.
                final String extra = KasUtil.toJsonString("_fromView", "17");
                KasUtil.ensureLoggedIn(context, extra);
            }
        });

        bottomBar = (LinearLayout) content.findViewById(R.id.ll_bottom_bar);
        inputEdit = (PastedEditText) content.findViewById(R.id.et_input);
        inputEdit.setOnPasteListener(new PastedEditText.OnPasteListener() {
            @Override
            public void onPaste() {
                // Pasted text is trimmed and rebuilt as an emoji spannable, so emoji codes in it
                // render as images; setTextKeepState keeps the cursor and selection where they
                // can.
                String text = inputEdit.getText().toString().trim();
                SpanBuilder spannable = EmojiManager.getInstance().buildSpannable(context, text, (int) inputEdit.getTextSize(), null);
                inputEdit.setTextKeepState(spannable);
            }
        });
        emojiToggle = (ImageView) content.findViewById(R.id.iv_btn_emoji);
        sendButton = (TextView) content.findViewById(R.id.tv_btn_send);
        emojiPanel = (KPSwitchPanelLinearLayout) content.findViewById(R.id.emoji_container);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action forwards to the send button's click. Returning true consumes
                // every editor action, not just send.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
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
                // The send button is enabled only when the trimmed text is not empty. For example,
                // "  " disables it, while "hi" enables it.
                String content = s.toString().trim();
                if (StringUtils.isEmpty(content)) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                    if (content.length() >= MAX_CONTENT_LENGTH) {
                        ToastUtils.showShort(context, context.getString(R.string.dynamics_comment_max_length_hint, MAX_CONTENT_LENGTH));
                    }
                }
            }
        });
        ChatEmojiMenu chatEmojiMenu = (ChatEmojiMenu) content.findViewById(R.id.chat_emoji_menu);
        chatEmojiMenu.bindEmojiSource(getChildFragmentManager(), "0", new EmojiClickListener() {
            @Override
            public void onEmojiSelected(Emojicon emoji) {
                // Emoji taps may arrive after the views are gone, so a null input is ignored.
                if (inputEdit == null) {
                    return;
                }
                // The menu's "backspace" entry deletes backward instead of inserting anything.
                if ("backspace".equals(emoji.code)) {
                    EmojiManager.deleteBackward(inputEdit);
                } else {
                    EmojiManager.insertEmojicon(inputEdit, emoji);
                    // 重新生成带表情的文本
                    String text = inputEdit.getText().toString().trim();
                    SpanBuilder spannable = EmojiManager.getInstance().buildSpannable(context, text, (int)inputEdit.getTextSize(), null);
                    inputEdit.setTextKeepState(spannable);
                }
            }
        });
        // Links the emoji toggle, the panel and the input; the toggle shows a keyboard icon while
        // the panel is open and an emoji icon otherwise.
        KPSwitchConflictUtil.attach(emojiPanel, emojiToggle, inputEdit, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToPanel) {
                if (switchToPanel) {
                    emojiToggle.setImageResource(R.drawable.im_keyboard);
                } else {
                    emojiToggle.setImageResource(R.drawable.im_emoji);
                }
            }
        });

        KeyboardUtils.OnKeyboardShowingListener keyboardShowingListener = new KeyboardUtils.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean shown) {
                // Whenever the keyboard opens, the toggle returns to the emoji icon, because the
                // panel is no longer the active input.
                isKeyboardShown = shown;
                if (shown) {
                    emojiToggle.setImageResource(R.drawable.im_emoji);
                }
            }
        };
        KeyboardUtils.attach(getActivity(), emojiPanel, keyboardShowingListener);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed text; sendReply still checks for empty text because
                // performClick, also used by the send action, runs this listener even while the
                // button is disabled.
                sendReply(inputEdit.getText().toString().trim());
            }
        });
        // Registration happens only after all views are bound, because bus events and presenter
        // callbacks touch them.
        EventBus.register(this);
        presenter.attachView(this);
        return content;
    }

    @Override
    protected void initViews() {
        // 检查网络情况
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
        } else {
            if (!LoginManager.getInstance().hasUser()) {
                // Code 3 is sent without network and code 5 without a logged-in user; the empty
                // view also offers a login click for the latter.
                showViewState(5);
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }


    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    public void showViewState(int i) {
        switch (i) {
            case 1:
                // Code 1 is ignored during pull-to-refresh so the refresh header stays; otherwise,
                // on a first or retried load, the list is swapped for the loading state.
                if (isRefreshing) {
                    return;
                }
                if (showEmptyOnLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                // Code 2 closes any open refresh header and clears showEmptyOnLoad, so later page
                // loads leave the list visible.
                if (isRefreshing) {
                    recyclerView.stopRefresh();
                    isRefreshing = false;
                }
                showEmptyOnLoad = false;

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                recyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // Codes 3 to 6 are passed unchanged to emptyView.setState and hide the list.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(i);
                break;
            case 7:
                // Code 7 switches load-more off until code 8 turns it back on.
                ToastUtils.showShort(context, R.string.str_nomoredata);
                recyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                recyclerView.setLoadMoreEnabled(true);
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent busEvent){
        if(isContextGone()){
            return;
        }
        if(busEvent.type == 6){
            // Only type 6 carrying Boolean true reloads from the start and brings back the empty
            // view's loading state.
            if(busEvent.data instanceof Boolean && (Boolean)busEvent.data){
                showEmptyOnLoad = true;
                presenter.loadReplyList(true);
            }
        }
    }

    @Override
    public void showRequestError(boolean reset, int errId, String errMsg) {
        super.showRequestError(reset, errId, errMsg);
        // A failed load that is not a reset shows the no-more footer; the null check covers calls
        // made before createView.
        if (!reset && (recyclerView != null)) {
            recyclerView.showNoMore();
        }
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void switchToTab() {
        SystemMessageActivity activity = (SystemMessageActivity) getActivity();
        // Passes TAB_REPLY (1) as the first argument, where the like fragment passes 0.
        activity.updateUnreadCount(TAB_REPLY, 0);
    }

    public void loadIfNeeded() {
        if (!LoginManager.getInstance().hasUser()) {
            showViewState(5);
            return;
        }
        if (!hasRequested) {
            presenter.loadReplyList(true);
            hasRequested = true;
        }
    }

    public void onSendResult(boolean success, int errId, String errMsg) {
        // On success the panels are closed, the presenter's stored target is cleared with null,
        // and the input is emptied, which also disables the send button through the text watcher.
        if (success) {
            ToastUtils.showShort(context, R.string.reply_success_tips);
            hideInputPanels();
            presenter.setMessage(null);
            inputEdit.setText("");
        } else {
            // An error id of 401 goes to the login-timeout handler; any other failure shows
            // errMsg, or a generic send-failed text when errMsg is empty.
            if (errId == 401) {
                KasUtil.handleLoginTimeout(context, null);
            } else {
                String tips = StringUtils.isEmpty(errMsg) ? context.getString(R.string.str_send_fail) : errMsg;
                ToastUtils.showShort(context, tips);
            }
        }
    }

    private void showActionMenu(Integer[][] actionMenu, final FeedItem item) {
        final ChoiceDialog dialog = new ChoiceDialog(context);
        dialog.setItemClickListener(new ChoiceDialog.ItemClickListener() {
            @Override
            public void onItemClick(int row, int column) {
                // row is matched against the tab constants, so the order of rows in tabItems
                // decides the action; the dialog is dismissed after any row, including one that
                // matches no case.
                switch (row) {
                    //查看
                    case TAB_LOOK:
                        handleNotify(item);
                        break;
                    //回复
                    case TAB_REPLY:
                        replyTo(item);
                        break;
                    //主页
                    case TAB_PROFILE:
                        ListItem listItem = new ListItem();
                        listItem.targetKey = item.uid;
                        listItem.type = "5";
                        JSONObject jsonObject = KasUtil.toJsonObject("_fromView", "17");
                        KasUtil.openListItem(context, listItem, jsonObject);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.showItems(actionMenu, TAB_LOOK);
    }

    /**
     * 处理回复的"查看"行为
     */
    private void handleNotify(FeedItem item) {
        // Type "2" opens the timeline id as a ListItem of type "8", type "1" passes targetKey and
        // nickname as type "1", and type "3" opens the videoId. Any other type opens item.url in a
        // web page titled with the app name, or shows a toast when there is no url.
        switch (item.type) {
            case "2":
                ListItem listItem0 = new ListItem();
                listItem0.type = "8";
                listItem0.targetKey = item.timelineId;
                JSONObject jsonObject0 = KasUtil.toJsonObject("_fromView","17");
                KasUtil.openListItem(context, listItem0, jsonObject0);
                break;
            case "1":
                ListItem listItem1 = new ListItem();
                listItem1.type = "1";
                listItem1.creater = item.nickname;
                listItem1.targetKey = item.targetKey;

                JSONObject jsonObject1 = KasUtil.toJsonObject("_fromView", "17");
                KasUtil.openListItem(context, listItem1, jsonObject1);
                break;
            case "3":
                ListItem listItem3 = new ListItem();
                listItem3.type = "3";
                listItem3.creater = item.nickname;
                listItem3.targetKey = item.videoId;
                JSONObject jsonObject3 = KasUtil.toJsonObject("_fromView", "17");
                KasUtil.openListItem(context, listItem3, jsonObject3);
                break;
            default:
                if (!StringUtils.isEmpty(item.url)) {
                    ActivityNavigator.openH5(context, item.url, getString(R.string.app_name));
                } else {
                    ToastUtils.showShort(context, R.string.str_getnewversion);
                }
                break;
        }
    }

    //region 键盘和表情相关
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        // Handles back only when a panel was actually hidden; otherwise it returns false so the
        // default back behaviour runs.
        return keyCode == KeyEvent.KEYCODE_BACK && hideInputPanels();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only a press-down outside the input can close the panels; moves and releases always
        // return false.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && isTouchOutsideInput(event)) {
            return hideInputPanels();
        }
        return false;
    }

    public boolean isTouchOutsideInput(MotionEvent event) {
        // A touch counts as inside only when the input is visible and the touch Y is below the
        // input's top in the window. For example, with the top at 1200, y 800 is outside and y
        // 1300 is inside; with no visible input, every touch is outside.
        if ((inputEdit != null) && (View.VISIBLE == inputEdit.getVisibility())) {
            int[] location = new int[]{0, 0};
            inputEdit.getLocationInWindow(location);
            int bY = location[1];
            if (event.getY() > bY) {
                return false;
            }
        }
        return true;
    }

    /**
     * 尝试隐藏所有输入面板: 1.表情面板 2.输入状态栏 3.系统键盘，
     *
     * @return 是否隐藏了某个面板
     */
    private boolean hideInputPanels() {
        // All three checks run, so one call can close the emoji panel, the keyboard and the bar
        // together; the result is true if at least one was open.
        boolean hasHidden = false;
        //1. 表情面板可见
        if (emojiPanel != null && (View.VISIBLE == emojiPanel.getVisibility())) {
            emojiPanel.setVisibility(View.GONE);
            emojiToggle.setImageResource(R.drawable.im_emoji);
            hasHidden = true;
        }
        if (isKeyboardShown) {
            KeyboardUtils.hideKeyboard(inputEdit);
            emojiToggle.setImageResource(R.drawable.im_emoji);
            hasHidden = true;
        }
        //3. 输入框可见
        if (bottomBar != null && (View.VISIBLE == bottomBar.getVisibility())) {
            bottomBar.setVisibility(View.GONE);
            hasHidden = true;
        }
        return hasHidden;
    }
    //endregion

    //region 回复相关
    private void replyTo(final FeedItem item) {
        // The bar is shown first, and the keyboard is requested 50 ms later through the input's
        // message queue, not in the same step.
        bottomBar.setVisibility(View.VISIBLE);
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(inputEdit);
            }
        }, 50);
        // The presenter keeps this item as the reply target until a successful send clears it; the
        // hint names the user being answered.
        presenter.setMessage(item);
        inputEdit.setHint(context.getString(R.string.reply_hint, item.nickname));
    }

    private void sendReply(String content) {
        // Blank text is rejected here with a toast, so the presenter never receives an empty
        // reply.
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showShort(context, R.string.reply_empty_tips);
            return;
        }
        presenter.sendReply(content);
    }
    //endregion
}
