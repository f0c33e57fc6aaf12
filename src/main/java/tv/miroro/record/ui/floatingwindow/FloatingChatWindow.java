/*
 * Shows a draggable overlay chat window that lists live chat messages, a one-line preview of the
 * newest message and a text box for sending. Besides the chat window, a separate gift bar overlay
 * is added at construction and shows roll-style broadcasts. Messages arrive through listeners
 * registered with the shared ChatMsgManager singleton and are copied into the local msgs list that
 * backs the RecyclerView adapter. The constructor must run its steps in order: screen size, then
 * sizes, then window parameters, then views. After that, show, hide and release attach and detach
 * the window, and release also unregisters the listeners.
 */
package tv.miroro.record.ui.floatingwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.RoundedBitmapDrawable;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.network.ChatMsgManager;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.ImageLoader;

/**
 * Acts as the touch listener of its own root view so the window can be dragged and a short tap on
 * the title bar can open or close the list.
 */
public class FloatingChatWindow implements OnTouchListener {

    private final static String TAG = "h";

    private Context context = null;
    private View rootView = null;
    /**
     * Adds, moves, resizes and removes both the chat root view and the gift bar view as overlay
     * windows.
     */
    private WindowManager windowManager = null;
    /**
     * Shared window parameters; the toggle listener and moveWindowTo mutate this one object and
     * push it with updateViewLayout, so size, flags and position stay in a single place.
     */
    private LayoutParams layoutParams = null;

    private Point screenSize = new Point();
    private RecyclerView msgList = null;
    private ArrayList<String> msgHistory = null;
    private MsgAdapter msgAdapter = null;
    private EditText inputEdit = null;
    private Button sendButton = null;

    /**
     * Tracks whether rootView is currently added to the window manager, so show and hide never add
     * twice or remove a view that is not attached.
     */
    private boolean attached = false;
    private Button actionButton = null;

    private ArrayList<String> sentMsgs = new ArrayList<>();
    private String lastText = "";

    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_OWNER = 1;

    private static final int MAX_LINES = 3;
    private FloatingGiftBarView giftBarView;
    private LayoutParams giftBarParams;

    /**
     * Local copy of the message list that the adapter reads; it is only changed on the listener
     * path and in initViews, each time followed by a matching adapter notification.
     */
    private ArrayList<UserMsgInfo> msgs = new ArrayList<>();
    private String lastSentMsg = null;
    private String uid = null;

    /**
     * Window position and raw finger position captured on ACTION_DOWN; dragging adds the finger's
     * raw offset to this saved window position.
     */
    Point touchDownPos = new Point();
    PointF touchDownRaw = new PointF();

    private CheckBox toggleCheck = null;
    private View msgListView = null;
    private TextView recentMsgView = null;

    private ChatMsgManager.MsgListListener msgListener = null;

    private ChatMsgManager.PopularityListener countListener = null;

    /**
     * Used both as the window width and as the window height when the list is expanded, so the
     * expanded window is square.
     */
    private int chatRoomWidth;
    private int chatRoomMinHeight;
    private int textSize;
    private int sendBtnSize;

    @TargetApi(17)
    public FloatingChatWindow(Context context) {
        this.context = context;

        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Fills screenSize with the full display size including system decorations; initSizes
        // reads it, so this call must come first.
        this.windowManager.getDefaultDisplay().getRealSize(this.screenSize);

        // Must run before createWindowParams and initViews, which read chatRoomWidth,
        // chatRoomMinHeight, textSize and sendBtnSize.
        initSizes(context);

        this.layoutParams = createWindowParams();

        msgHistory = new ArrayList<>();
        initViews();

        uid = AppPreferences.getInstance().getNickname();
    }

    /**
     * Picks text and layout sizes from the physical screen diagonal, computed from pixel counts
     * and the display's x and y dpi.
     */
    private void initSizes(Context context) {
        int width = screenSize.x;
        int height = screenSize.y;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Integer pixels divided by float dpi give inches. For example, 1080x1920 at 400 dpi on
        // both axes gives 2.7 and 4.8 inches, so x is 7.29 and y is 23.04.
        double x = Math.pow(width / dm.xdpi, 2);
        double y = Math.pow(height / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        // The example gives sqrt(30.33) ≈ 5.51, so the large sizes are used. The field initializer
        // of isLargeScreen runs before the constructor body, so this value is not overwritten
        // later.
        isLargeScreen = screenInches >= 5.5;

        Resources res = context.getResources();
        if (isLargeScreen) {
            textSize = 12;
            chatRoomWidth = res.getDimensionPixelOffset(R.dimen.csrec_chat_room_width_large);
            chatRoomMinHeight = res.getDimensionPixelOffset(R.dimen.csrec_chat_room_min_height_large);
            sendBtnSize = res.getDimensionPixelOffset(R.dimen.csrec_chat_room_send_btn_large);
        } else {
            textSize = 11;
            chatRoomWidth = res.getDimensionPixelOffset(R.dimen.csrec_chat_room_width);
            chatRoomMinHeight = res.getDimensionPixelOffset(R.dimen.csrec_chat_room_min_height);
            sendBtnSize = res.getDimensionPixelOffset(R.dimen.csrec_chat_room_send_btn);
        }
    }

    /**
     * Adapter over msgs; the view type of each row is the message's own type code from
     * UserMsgInfo.
     */
    private class MsgAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return msgs.size();
        }

        /**
         * All branches inflate the same item layout. Only MY_COMMON_MSG gets the owner holder,
         * which colours the text; any other type, including unknown ones, gets the normal holder.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;

            if (viewType == UserMsgInfo.OTHER_COMMON_MSG) {
                View v = LayoutInflater.from(context).inflate(R.layout.csrec_float_chat_room_msg_item, parent, false);
                viewHolder = new MsgViewHolder(v);
            } else if (viewType == UserMsgInfo.MY_COMMON_MSG) {
                View v = LayoutInflater.from(context).inflate(R.layout.csrec_float_chat_room_msg_item, parent, false);
                viewHolder = new OwnerMsgViewHolder(v);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.csrec_float_chat_room_msg_item, parent, false);
                viewHolder = new MsgViewHolder(v);
            }


            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final UserMsgInfo info = msgs.get(position);
            if (holder instanceof MsgViewHolder) {
                final MsgViewHolder h = (MsgViewHolder) holder;
                // The tag records which message this recycled row currently shows, so a late
                // bitmap callback can tell whether the row has since been rebound.
                h.contentView.setTag(info);
                if (info.type == UserMsgInfo.GIFT_MSG) {
                    // Text without the icon is set first so the row is never blank. It is replaced
                    // right away when the icon bitmap is already cached, or later by the callback.
                    h.contentView.setText(buildUserMsgText(info));
                    if (ChatMsgManager.getInstance().getBitmap(info.metaInfo.giftIconUrl) != null) {
                        h.contentView.setText(appendGiftImage(buildUserMsgText(info), ChatMsgManager.getInstance().getBitmap(info.metaInfo.giftIconUrl)));
                    } else {
                        ImageLoader.loadBitmap(info.metaInfo.giftIconUrl, 0, 0, new ImageLoader.OnBitmapListener() {
                            @Override
                            public void onBitmap(@Nullable Bitmap bitmap) {
                                if (bitmap != null) {
                                    // Identity check on the tag: if the holder was reused for
                                    // another message while the bitmap loaded, the text is left
                                    // alone, but the bitmap is still cached below.
                                    if (h.contentView.getTag() == info) {
                                        h.contentView.setText(RecordHelper.buildImageSpanText(buildUserMsgText(info).toString(), bitmap));
                                    }
                                    // Caching by URL lets later binds and showLastMsg take the
                                    // synchronous path instead of loading again.
                                    ChatMsgManager.getInstance().putBitmap(info.metaInfo.giftIconUrl, bitmap);
                                }
                            }
                        });
                    }
                } else if (info.type == UserMsgInfo.SYSTEM_MSG) {
                    //普通消息
                    h.contentView.setText(getMsgContent(info));
                } else if (info.type == UserMsgInfo.BROADCAST_MSG) {
                    //广播
                    h.contentView.setText(buildBroadcastText(info));
                } else {
                    //用户发布的消息
                    h.contentView.setText(buildUserMsgText(info));
                }
            } else if (holder instanceof OwnerMsgViewHolder) {
                // Own messages are shown as plain content without a nickname; the colour comes
                // from the holder's constructor.
                OwnerMsgViewHolder h = (OwnerMsgViewHolder) holder;
                h.contentView.setText(info.msgContent);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return msgs.get(position).type;
        }
    }

    /**
     * Holder for everything except the sender's own messages; text size follows the screen class
     * chosen in initSizes.
     */
    private class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView contentView = null;
        public MsgViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.csrec_msg_owner_msg_content);
            contentView.setTextSize(textSize);

        }
    }

    /**
     * Uses the same text view id as MsgViewHolder, but sets the own-message colour once at
     * creation, because every row it binds is an own message.
     */
    private class OwnerMsgViewHolder extends RecyclerView.ViewHolder {
        TextView contentView = null;
        public OwnerMsgViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.csrec_msg_owner_msg_content);
            contentView.setTextColor(context.getResources().getColor(R.color.csrec_float_chat_room_my_msg_color));
            contentView.setTextSize(textSize);

        }
    }

    /**
     * Builds the view tree, wires the toggle, send and editor listeners, starts polling and
     * registers the message and popularity listeners. It then seeds msgs from the manager's
     * existing list and adds the gift bar overlay.
     */
    private void initViews() {
        LayoutInflater li = LayoutInflater.from(context);
        this.rootView = li.inflate(R.layout.csrec_chat_room_layout, null);

        this.msgList = (RecyclerView) rootView.findViewById(R.id.csrec_chat_msg_list);
        msgList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        msgList.setAdapter(msgAdapter = new MsgAdapter());
        // Touches on the root view go to onTouch, which handles dragging and tap-to-toggle.
        rootView.setOnTouchListener(this);

        msgListView = rootView.findViewById(R.id.csrec_opened_msg_list_view);

        RelativeLayout chatBar = (RelativeLayout) rootView.findViewById(R.id.csrec_title_layout);
        LinearLayout.LayoutParams chatBarParams = (LinearLayout.LayoutParams) chatBar.getLayoutParams();
        // The title bar is forced to the collapsed window height, so in the collapsed state only
        // the bar is visible.
        chatBarParams.height = chatRoomMinHeight;
        chatBar.setLayoutParams(chatBarParams);

        inputEdit = (EditText) rootView.findViewById(R.id.csrec_edit_msg);
        inputEdit.setTextSize(textSize);

        sendButton = (Button) rootView.findViewById(R.id.csrec_send_msg_btn);

        sendButton.setWidth(sendBtnSize);
        sendButton.setHeight(sendBtnSize);


        toggleCheck = (CheckBox) rootView.findViewById(R.id.csrec_close_open_msg_list_btn);
        recentMsgView = (TextView) rootView.findViewById(R.id.csrec_recent_msg_tv);
        recentMsgView.setTextSize(textSize);


        TextView defaultMsg = (TextView) rootView.findViewById(R.id.csrec_default_msg_tv);
        defaultMsg.setTextSize(textSize);

        toggleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means expanded. The list is shown and scrolled to the last item, whose
                // index is clamped to 0 for an empty list, and the window grows to square size.
                if (b) {
                    msgListView.setVisibility(View.VISIBLE);
                    int position = Math.max(0, msgAdapter.getItemCount() - 1);
                    msgList.smoothScrollToPosition(position);

                    // FLAG_NOT_FOCUSABLE is dropped only while expanded, so the window can take
                    // key focus and the input box can receive the soft keyboard.
                    layoutParams.flags = LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    layoutParams.height = chatRoomWidth;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    rootView.findViewById(R.id.csrec_default_msg_tv).setVisibility(View.VISIBLE);
                    recentMsgView.setVisibility(View.GONE);
                } else {
                    // Collapsing restores FLAG_NOT_FOCUSABLE, so the window no longer takes key
                    // focus. The recent-message preview replaces the list and the default text.
                    layoutParams.flags = LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.height = chatRoomMinHeight;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    msgListView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.csrec_default_msg_tv).setVisibility(View.GONE);
                    recentMsgView.setVisibility(View.VISIBLE);
                }
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = inputEdit.getText().toString();
                sendMsg(content);
            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action sends the message and is consumed; returning false for
                // other actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = inputEdit.getText().toString();
                    sendMsg(content);
                    RecordHelper.hideSoftInput(inputEdit);
                    return true;
                } else {
                    return false;
                }
            }
        });

        ChatMsgManager.getInstance().startChatPoll();

        // Called with the new messages in msgInfo and the full current list in list. A null or
        // empty list clears the preview, and the newest entry of list always becomes the preview.
        msgListener = new ChatMsgManager.MsgListListener() {
            @Override
            public void onMsgListChanged(boolean isFirst, ArrayList<UserMsgInfo> msgInfo, ArrayList<UserMsgInfo> list) {
                if (list != null && list.size() > 0) {
                    UserMsgInfo lastMsg = list.get(list.size() - 1);
                    showLastMsg(lastMsg);
                    int originSize = msgs.size();
                    int listSize = list.size();
                    int msgSize = msgInfo.size();
                    Log.i(TAG, " msg info == list size " + msgInfo.size());
                    // The first delivery replaces the whole local copy.
                    if (isFirst) {
                        msgs.clear();
                        msgs.addAll(list);
                        msgAdapter.notifyDataSetChanged();
                    } else {
                        if (msgInfo.size() > 0) {
                            // At 100 or more entries, the code treats the list as capped and
                            // resyncs or rotates. Below that, new messages are simply appended at
                            // the end.
                            if (listSize >= 100) {
                                // If the manager's list grew past the local copy, the first
                                // originSize rows are refreshed and the rest inserted. For
                                // example, with originSize 98 and listSize 105, rows 0 to 97
                                // change and 7 are inserted.
                                if (listSize > originSize) {
                                    msgs.clear();
                                    List<UserMsgInfo> subList1 = list.subList(0, originSize);
                                    msgs.addAll(subList1);
                                    msgAdapter.notifyItemRangeChanged(0, originSize);

                                    List<UserMsgInfo> subList2 = list.subList(originSize, listSize);
                                    msgs.addAll(subList2);
                                    msgAdapter.notifyItemRangeInserted(originSize, listSize - originSize);
                                } else {
                                    // Otherwise the list is full: each new message drops the
                                    // oldest row and appends one. With 100 rows and 3 new
                                    // messages, rows 0 to 2 are removed, 3 are appended, and the
                                    // size stays 100.
                                    for (int i = 0; i < msgSize; i++) {
                                        msgs.remove(0);
                                        msgAdapter.notifyItemRemoved(0);
                                        msgs.add(msgInfo.get(i));
                                        msgAdapter.notifyItemInserted(msgs.size() - 1);
                                    }
                                }
                            } else {
                                msgs.addAll(msgInfo);
                                msgAdapter.notifyItemRangeInserted(originSize, msgInfo.size());
                            }
                        }
                    }
                    // Jumps, without animation, to the newest row after any update.
                    msgList.scrollToPosition(msgAdapter.getItemCount() - 1);
                    // Broadcasts with the roll barrage style are also passed to the gift bar
                    // overlay.
                    for (int i = 0; i < msgSize; i++) {
                        UserMsgInfo info = msgInfo.get(i);
                        if (info != null && info.type == UserMsgInfo.BROADCAST_MSG && info.metaInfo != null && info.metaInfo.barrageStyle == UserMsgInfo.MetaInfo.BARRAGE_STYLE_ROLL) {
                            giftBarView.showGift(info);
                        }
                    }
                } else {
                    recentMsgView.setText("");
                }
            }
        };
        ChatMsgManager.getInstance().addMsgListListener(msgListener);

        // Fills the list with messages the manager already holds before this window existed, and
        // shows the newest of them as the preview.
        if (ChatMsgManager.getInstance().allMsgList.size() != 0) {
            msgs.clear();
            msgs.addAll(ChatMsgManager.getInstance().allMsgList);
            msgAdapter.notifyDataSetChanged();
            if (msgHistory != null && msgs.get(msgs.size() - 1) != null) {
                showLastMsg(msgs.get(msgs.size() - 1));
            }
        }

        countListener = new ChatMsgManager.PopularityListener() {
            @Override
            public void onPopularityChanged(int count) {
                // The plural form is chosen from count, and count is also the format argument, so
                // the toggle label shows the audience number.
                String msgBtnStr = context.getResources().getQuantityString(R.plurals.csrec_current_person_num, count, count);
                toggleCheck.setText(msgBtnStr);
            }
        };
        ChatMsgManager.getInstance().addPopularityListener(countListener);
        ChatMsgManager.getInstance().startPopularityPoll();

        giftBarView = new FloatingGiftBarView(this.context);
        // The gift bar is positioned with a third of the screen height. It is added only when
        // overlay drawing is allowed, and release removes it only if it has a parent.
        giftBarParams = giftBarView.createLayoutParams(screenSize.y / 3);
        if (StringUtils.canDrawOverlays(this.context)) {
            windowManager.addView(giftBarView, giftBarParams);
        }


    }

    public FloatingGiftBarView getGiftBarView() {
        return giftBarView;
    }

    /**
     * Sets the collapsed preview text with the same type dispatch as the adapter. Gift icons come
     * from the shared cache, or are loaded and then cached; types not listed leave the preview
     * unchanged.
     */
    private void showLastMsg(final UserMsgInfo info) {
        if (info.type == UserMsgInfo.GIFT_MSG) {
            if (ChatMsgManager.getInstance().getBitmap(info.metaInfo.giftIconUrl) != null) {
                SpannableStringBuilder builder = appendGiftImage(buildUserMsgText(info), ChatMsgManager.getInstance().getBitmap(info.metaInfo.giftIconUrl));
                recentMsgView.setText(builder);
            } else {
                ImageLoader.loadBitmap(info.metaInfo.giftIconUrl, 0, 0, new ImageLoader.OnBitmapListener() {
                    @Override
                    public void onBitmap(@Nullable Bitmap bitmap) {
                        if (bitmap != null) {
                            SpannableStringBuilder builder = appendGiftImage(buildUserMsgText(info), bitmap);
                            recentMsgView.setText(builder);
                            ChatMsgManager.getInstance().putBitmap(info.metaInfo.giftIconUrl, bitmap);
                        }
                    }
                });
            }
        } else if (info.type == UserMsgInfo.SYSTEM_MSG) {
            recentMsgView.setText(getMsgContent(info));
        } else if (info.type == UserMsgInfo.BROADCAST_MSG) {
            recentMsgView.setText(buildBroadcastText(info));
        } else if (info.type == UserMsgInfo.MY_COMMON_MSG || info.type == UserMsgInfo.OTHER_COMMON_MSG) {
            // An own message is shown without a nickname, coloured across its full length to match
            // OwnerMsgViewHolder.
            if (info.type == UserMsgInfo.MY_COMMON_MSG) {
                SpannableStringBuilder builder = new SpannableStringBuilder(info.msgContent);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.csrec_float_chat_room_my_msg_color));
                builder.setSpan(colorSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                recentMsgView.setText(builder);
            } else {
                recentMsgView.setText(buildUserMsgText(info));
            }
        }
    }

    /**
     * Joins nickname and content with a space and colours only the nickname. For "Ann" and "hi",
     * the text is "Ann hi" with the span over characters 0 to 3.
     */
    private SpannableStringBuilder buildUserMsgText(UserMsgInfo info) {
        String allStr = info.userNickName + " " + info.msgContent;

        SpannableStringBuilder sb = new SpannableStringBuilder(allStr);
        ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.csrec_float_chat_room_user_color));
        sb.setSpan(nameColorSpan, 0, info.userNickName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return sb;
    }


    /**
     * Returns the content unchanged; system messages get no nickname or styling.
     */
    private String getMsgContent(UserMsgInfo info) {
        String msgStr = info.msgContent;
        return msgStr;
    }

    private SpannableStringBuilder buildBroadcastText(UserMsgInfo info) {
        Drawable broadcastIcon = context.getResources().getDrawable(R.drawable.csrec_float_default_broadcast_icon);
        broadcastIcon.setBounds(0, 0, broadcastIcon.getIntrinsicWidth(), broadcastIcon.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(broadcastIcon, ImageSpan.ALIGN_BASELINE);
        // Two spaces: the image span replaces the first one, and the second keeps a gap before the
        // text, so the message starts at index 2.
        SpannableStringBuilder builder = new SpannableStringBuilder("  ");
        builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int start = builder.length();
        builder.append(info.msgContent);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.csrec_float_broadcast_color));
        builder.setSpan(colorSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Changes the given builder in place and returns it. A trailing space is appended and an image
     * span over that last character draws the gift icon as a w_h square.
     */
    private SpannableStringBuilder appendGiftImage(SpannableStringBuilder builder, Bitmap bitmap) {
        builder.append(" ");

        RoundedBitmapDrawable d = new RoundedBitmapDrawable(bitmap);
        d.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int w_h = context.getResources().getDimensionPixelSize(R.dimen.csrec_gift_w_h);
        d.setBounds(0, 0, w_h, w_h);
        ImageSpan imageSpan = new ImageSpan(d);
        builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Rejects empty input with a toast. Text equal to the last successfully sent message is
     * refused with a different toast; otherwise the text is sent, remembered, the box is cleared
     * and the keyboard hidden.
     */
    private void sendMsg(String text) {
        if (!"".equals(text)) {
            // lastSentMsg is null until the first send, so the first message is never blocked as a
            // duplicate.
            if (lastSentMsg != null && (lastSentMsg == null || lastSentMsg.equals(text))) {
                RecordHelper.showToast(context, context.getString(R.string.csrec_forbid_send_same_msg));
            } else {
                ChatMsgManager.getInstance().sendMsg(text);
                lastSentMsg = text;
                inputEdit.setText("");
                RecordHelper.hideSoftInput(inputEdit);
            }

        } else {
            RecordHelper.showAppToast(context.getString(R.string.csrec_reply_comment_not_empty));
        }
    }

    /**
     * Adds the window only when overlay drawing is allowed; if not, attached stays false and a
     * later call tries again.
     */
    public void show() {
        if (!attached) {
            if (StringUtils.canDrawOverlays(context)) {
                windowManager.addView(rootView, layoutParams);
                attached = true;
            }
        }
    }

    /**
     * Removes the window but keeps the listeners and views, so show can attach it again.
     */
    public void hide() {
        if (attached) {
            windowManager.removeView(rootView);
            attached = false;
        }
    }

    /**
     * Detaches the window if shown and unregisters both listeners. It also removes the gift bar if
     * it was ever added, so the object should not be shown again afterwards.
     */
    public void release() {
        if (attached) {
            windowManager.removeView(rootView);
            attached = false;
        }
        ChatMsgManager.getInstance().removeMsgListListener(msgListener);
        ChatMsgManager.getInstance().removePopularityListener(countListener);
        if (giftBarView.getParent() != null) {
            windowManager.removeView(giftBarView);
        }
    }

    /**
     * Builds the collapsed window: fixed width, bar-only height, translucent and not focusable.
     */
    private LayoutParams createWindowParams() {
        LayoutParams params = new LayoutParams();
        params.width = chatRoomWidth;
        params.height = chatRoomMinHeight;
        RecordHelper.setOverlayWindowType(params);
        params.flags = LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.x = 0;
        // With top-left gravity, x and y are offsets from the screen's top-left corner, so
        // starting at the status bar height places the window just below it.
        params.y = DialogWindowUtils.getStatusBarHeight(context);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Time of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    long lastTouchTime = 0L;
    private boolean isLargeScreen = false;

    /**
     * Returns true for every event; consuming ACTION_DOWN keeps the later MOVE and UP events of
     * the gesture coming to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are stored because view-relative coordinates change as
                // the window itself moves under the finger.
                touchDownPos.set(layoutParams.x, layoutParams.y);
                touchDownRaw.set(event.getRawX(), event.getRawY());
                lastTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only when it comes within 180 ms of the press and
                // lands above the minimum bar height in view coordinates.
                LogUtils.debug(TAG, " current y == " + event.getY());
                // A short tap on the title bar toggles the message list
                if (System.currentTimeMillis() - lastTouchTime < 180 && event.getY() < context.getResources().getDimensionPixelSize(R.dimen.csrec_min_chat_msg_bar_height)) {
                    if (toggleCheck.isChecked()) {
                        toggleCheck.setChecked(false);
                    } else {
                        toggleCheck.setChecked(true);
                    }

                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The new position is the saved window position plus the finger's raw offset.
                // Window at (0, 60) with the finger pressed at (100, 200) and moved to (130, 260)
                // goes to (30, 120).
                int moveX = touchDownPos.x + (int) (event.getRawX() - touchDownRaw.x);
                int moveY = touchDownPos.y + (int) (event.getRawY() - touchDownRaw.y);
                moveWindowTo(moveX, moveY);
                break;
        }
        return true;
    }

    /**
     * Updates the shared params and re-applies them; this needs rootView to be attached, which
     * holds while touches reach it.
     */
    private void moveWindowTo(int x, int y) {
        this.layoutParams.x = x;
        this.layoutParams.y = y;
        windowManager.updateViewLayout(rootView, layoutParams);
    }


}
