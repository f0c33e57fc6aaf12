/*
 * Lists the user's followed contacts, with pull-to-refresh, a retry action, a debounced search box
 * and tap-to-open. initViews checks the network and asks ChatManager to load contacts. On success,
 * refreshContacts rebuilds the contacts rows from ChatSessionManager's full list. Typing posts a
 * delayed message with what 1 to messageHandler, which calls filterContacts. When the new query
 * contains the previous one, filterContacts narrows the rows already shown, and refreshContacts
 * resets that stored keyword. Bus events either rebuild the rows from memory or reload them from
 * ChatManager.
 */
package com.meldavel.drarero.live.view.fragment.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.im.ChatCallback;
import com.meldavel.drarero.live.im.ChatManager;
import com.meldavel.drarero.live.im.ChatSessionManager;
import com.meldavel.drarero.live.im.ContactSearch;
import com.meldavel.drarero.live.im.adapter.ContactListAdapter;
import com.meldavel.drarero.live.im.bean.ImContactSlot;
import com.meldavel.drarero.live.im.bean.KasImContact;
import com.meldavel.drarero.live.im.bean.KasImUser;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.view.base.ErrorMessages;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;

/**
 * 关注主播总列表
 *
 */
public class IMContactListFragment extends BaseFragment implements View
        .OnClickListener {
    /**
     * 关注列表的来源
     */
    private static final int FROM_DEFAULT = 1;
    private static final String OLD_TAG = "IMContactListFragmentOld";
    /**
     * Each text change cancels the pending search and posts a new one, so the search runs 500 ms
     * after the last keystroke.
     */
    private static final int SEARCH_DELAY_MS = 500;
    /**
     * Read from the "from" argument and 0 when it is absent. Only FROM_DEFAULT (1) makes a tapped
     * contact open anything.
     */
    private int fromType = 0;
    /**
     * The rows the adapter shows. refreshContacts and filterContacts both clear and refill this
     * same list in place.
     */
    private List<ImContactSlot> contacts = new ArrayList<>();

    private LinearLayout searchContainer;
    private ImageView searchLeftIcon;
    private EditText searchInput;
    private TextView searchHint;
    private ImageView searchClear;
    private TextView searchCancel;
    private PullToRefreshListView listView;
    private EmptyLoadingView emptyView;
    private ContactListAdapter adapter;

    /**
     * 下拉刷新标志
     */
    private boolean refreshing = false;

    /**
     * 输入框是否有焦点
     */
    private boolean searchFocused = false;

    /**
     * 上次的搜索关键字
     */
    private String keyword = "";


    /**
     * Message what 1 is the one pending search, and its obj is the trimmed query string.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Any other queued search is dropped so that only the one being handled runs.
                messageHandler.removeMessages(1);

                //执行查询
                String search = (String) msg.obj;
                filterContacts(search);
            }

            return true;
        }
    });


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_contact_list, container, false);

        searchContainer = (LinearLayout) view.findViewById(R.id.ll_search_container);
        searchLeftIcon = (ImageView) view.findViewById(R.id.serch_left);
        searchInput = (EditText) view.findViewById(R.id.search_input);
        searchHint = (TextView) view.findViewById(R.id.search_center);
        searchClear = (ImageView) view.findViewById(R.id.search_clear);
        searchCancel = (TextView) view.findViewById(R.id.search_cancel);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_contact_list);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            fromType = bundle.getInt("from");
        }

        SpanBuilder builder = new SpanBuilder();
        // The hint is built as the search icon, a space, then the prompt text.
        builder.appendDrawableDimen(context, R.drawable.im_search, R.dimen.im_search_icon_size, R.dimen.im_search_icon_size);
        builder.append(" ");
        builder.append(context.getString(R.string.search_my_friends));
        searchHint.setText(builder);

        adapter = new ContactListAdapter(context, contacts, fromType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows shift the positions. With one header, a click at i = 3 maps to
                // contacts index 2, and clicks on a header give a negative index and are ignored.
                int realPos = i - listView.getHeaderViewsCount();
                if (realPos < 0 || contacts == null || contacts.size() <= realPos) {
                    return;
                }

                // A ListItem of type "5", keyed by the contact's id, is opened with JSON that
                // names the source view and category.
                KasImContact user = (KasImContact) contacts.get(realPos).user;
                if (fromType == FROM_DEFAULT) {
                    ListItem item = new ListItem();
                    item.targetKey = user.id;
                    item.type = "5";
                    JSONObject jsonObject = KasUtil.toJsonObject(
                            "_fromView", "7",
                            "categoryname", "IM\u5173\u6ce8\u5217\u8868");
                    KasUtil.openListItem(context, item, jsonObject);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshing stops onStart from showing the loading state, so the list stays on
                // screen during a pull. Clearing the text also fires afterTextChanged, which
                // restores the full list.
                refreshing = true;
                searchInput.setText("");
                searchInput.clearFocus();
                hideSoftKeyboard();
                initViews();
            }

        });

        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry from the empty view clears refreshing, so the loading state is shown
                // again.
                refreshing = false;
                initViews();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed, so input made only of spaces counts as empty and restores
                // the full list.
                String searchStr = searchInput.getText().toString().trim();
                if (searchStr.length() > 0) {
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchHint.setVisibility(View.GONE);
                    searchClear.setVisibility(View.VISIBLE);
                    searchCancel.setVisibility(View.VISIBLE);

                    messageHandler.removeMessages(1);
                    Message message = messageHandler.obtainMessageWhat(1);
                    message.obj = searchStr;
                    messageHandler.sendMessageDelayed(message, SEARCH_DELAY_MS);
                } else {
                    // Emptying the box cancels any pending search and rebuilds the full list at
                    // once.
                    searchClear.setVisibility(View.GONE);
                    messageHandler.removeMessages(1);
                    refreshContacts();
                }

            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus toggles the search icon, hint and cancel button. searchFocused records it
                // for onBackPressed.
                if (b) {
                    //有焦点
                    searchLeftIcon.setVisibility(View.VISIBLE);
                    searchHint.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.VISIBLE);

                    searchFocused = true;
                } else {
                    searchLeftIcon.setVisibility(View.GONE);
                    searchHint.setVisibility(View.VISIBLE);
                    searchClear.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.GONE);

                    searchFocused = false;
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key as well as the keyboard's search action. An empty
                // query shows a hint toast and keeps focus.
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_NULL) {
                    String searchStr = searchInput.getText().toString().trim();
                    if (StringUtils.isEmpty(searchStr)) {
                        ToastUtils.showShort(context, R.string.search_empty_hint);
                        searchInput.requestFocus();
                    } else {
                        messageHandler.removeMessages(1);
                        Message message = messageHandler.obtainMessageWhat(1);
                        message.obj = searchStr;
                        // An explicit search is sent at once, skipping the 500 ms delay, and
                        // replaces any queued one.
                        messageHandler.sendMessage(message);
                        hideSoftKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });

        searchClear.setOnClickListener(this);
        searchCancel.setOnClickListener(this);

        EventBus.register(this);
        EventBus.register(this);

        return view;
    }


    @Override
    protected void initViews() {
        // With no network, state 3 is shown and no load is attempted.
        if (!NetworkUtils.isNetworkConnected()) {
            showViewState(3);
            return;
        }

        ChatManager.getInstance().loadContacts(new ChatCallback() {

            @Override
            public void onStart() {
                if (isContextGone()) {
                    return;
                }

                // During a pull refresh the loading state is skipped so the current list stays
                // visible.
                if (refreshing) {
                    return;
                }

                showViewState(1);
            }

            @Override
            public void onSuccess(Object object) {
                if (isContextGone()) {
                    return;
                }

                if (refreshing) {
                    // Both outcomes end the pull indicator when the load came from a pull.
                    listView.onRefreshComplete();
                }

                showViewState(2);

                //加载完成,进行刷新列表
                refreshContacts();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (isContextGone()) {
                    return;
                }

                if (refreshing) {
                    listView.onRefreshComplete();
                }

                // ErrorMessages maps the error code to one of the view states handled by
                // showViewState.
                showViewState(ErrorMessages.getStateForError(errorCode));
            }

        });
    }

    @Override
    protected void onCleanup() {
        EventBus.unregister(this);
        EventBus.unregister(this);

        if (messageHandler != null) {
            // All queued searches are dropped before the views are released, so filterContacts
            // cannot run against nulled fields.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        searchContainer = null;
        searchLeftIcon = null;
        searchInput = null;
        searchHint = null;
        searchClear = null;
        searchCancel = null;
        listView = null;
        emptyView = null;
        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }
        adapter = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_clear:
                //清空显示
                searchInput.setText("");
                refreshContacts();

                messageHandler.removeMessages(1);
                break;
            case R.id.search_cancel:
                // Dropping focus also hides the search icon, clear and cancel buttons through the
                // focus listener.
                searchInput.setText("");
                refreshContacts();
                searchInput.clearFocus();
                hideSoftKeyboard();

                messageHandler.removeMessages(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // When the tab becomes visible again, a non-empty query keeps focus and shows its
            // clear button, and an empty one drops focus.
            String searchStr = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(searchStr)) {
                searchInput.clearFocus();
            } else {
                searchInput.requestFocus();
                searchClear.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only type 20 rebuilds the list; other bus events are ignored.
     */
    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isContextGone()) {
            return;
        }
        if (event.type == 20) {
            refreshContacts();
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag event) {

        if (isContextGone()) {
            return;
        }
        initViews();
    }

    @Override
    public void showViewState(int toastState) {
        switch (toastState) {
            case 1:
                searchContainer.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setState(EmptyLoadingView.STATE_LOADING);
                break;
            case 2:
                searchContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setState(EmptyLoadingView.STATE_HIDDEN);

                // Showing the list always redraws the adapter as well.
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                searchContainer.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setState(toastState);
                break;
            default:
                break;
        }


    }

    /**
     * Rebuilds one row per contact, with status 1, and marks only the first row as selected. For
     * example, three contacts give rows selected true, false, false, and no contacts gives state
     * 6. Pull-to-refresh is turned back on and the keyword is cleared, so the next search starts
     * from the full list.
     */
    private void refreshContacts() {
        //先清空
        contacts.clear();
        List<KasImContact> userList = ChatSessionManager.getInstance().getContacts();
        for (int i = 0, size = userList.size(); i < size; i++) {
            ImContactSlot slot = new ImContactSlot();
            slot.status = 1;
            slot.selected = 0 == i;
            slot.user = userList.get(i);

            contacts.add(slot);
        }

        if (StringUtils.isEmpty(contacts)) {
            showViewState(6);
        } else {
            showViewState(2);
        }

        //刷新界面显示
        adapter.notifyDataSetChanged();
        listView.setRefreshEnabled(true);

        keyword = "";
    }

    private void filterContacts(String search) {
        // An empty query leaves the rows as they are.
        if (StringUtils.isEmpty(search)) {
            return;
        }
        ArrayList<KasImUser> items = new ArrayList<>();
        // If the last keyword was "ab" and the query is now "abc", the query contains "ab", so
        // only the rows already shown are searched. The query "b" does not contain "ab", so it
        // searches the full contact list. The HashSet drops repeated users and does not keep row
        // order.
        if (!StringUtils.isEmpty(keyword) && search.contains(keyword)) {
            //在上次的过滤结果中继续过滤
            Set<KasImUser> users = new HashSet<>();
            for (ImContactSlot slot : contacts) {
                KasImUser user = slot.user;
                users.add(user);
            }

            items.addAll(users);
        } else {
            final List<KasImContact> userList = ChatSessionManager.getInstance().getContacts();
            for (int i = 0, size = userList.size(); i < size; i++) {
                items.add(userList.get(i));
            }
        }

        //先清空
        contacts.clear();

        // ContactSearch groups the matches under integer keys. Each key becomes the status of its
        // rows, and the first row in each group is marked as selected.
        Map<Integer, ArrayList<KasImUser>> mResult = ContactSearch.search(search, items);
        for (Map.Entry<Integer, ArrayList<KasImUser>> entry : mResult.entrySet()) {
            int type = entry.getKey();
            ArrayList<KasImUser> users = entry.getValue();
            for (int i = 0, size = users.size(); i < size; ++i) {
                ImContactSlot slot = new ImContactSlot();
                slot.status = type;
                slot.selected = 0 == i;
                slot.user = users.get(i);
                contacts.add(slot);
            }
        }

        //刷新界面显示
        adapter.notifyDataSetChanged();
        // Pull-to-refresh stays off while a filter is applied and is turned back on by
        // refreshContacts.
        listView.setRefreshEnabled(false);

        //保存新的关键字
        keyword = search;
    }

    public void hideSoftKeyboard() {
        if (searchInput == null) {
            return;
        }
        Context ctx = searchInput.getContext();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Only the vertical position is checked, and x is ignored. A y strictly between the input's
     * top and bottom in the window counts as inside. With no input view, every touch counts as
     * outside.
     */
    public boolean isOutsideSearchInput(MotionEvent event) {
        if (searchInput != null) {
            int[] l = {0, 0};
            searchInput.getLocationInWindow(l);
            int top = l[1];
            int bottom = top + searchInput.getHeight();
            if (event.getY() > top && event.getY() < bottom) {
                //在输入框中,返回false
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when it consumed the back press, which happens only while the search box has
     * focus.
     */
    public boolean onBackPressed() {
        if (searchFocused) {
            //有焦点时清空搜索,恢复完整列表
            searchInput.setText("");
            refreshContacts();
            searchInput.clearFocus();
            hideSoftKeyboard();

            messageHandler.removeMessages(1);
            return true;
        }
        return false;
    }
}
