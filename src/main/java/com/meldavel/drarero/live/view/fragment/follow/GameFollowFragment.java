package com.meldavel.drarero.live.view.fragment.follow;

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
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.constants.ListItem;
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
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.SpanBuilder;

public class GameFollowFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "IMContactListFragmentOld";
    private static final int MSG_SEARCH = 1;
    private static final int SEARCH_DELAY_MS = 500;
    private LinearLayout searchContainer;
    private ImageView searchLeft;
    private EditText searchInput;
    private TextView searchCenter;
    private ImageView searchClear;
    private TextView searchCancel;
    private PullToRefreshListView contactList;
    private EmptyLoadingView emptyView;
    private ContactListAdapter contactAdapter;
    private int from = 0;
    private List<ImContactSlot> contacts = new ArrayList<>();
    private boolean refreshing = false;
    private boolean searchFocused = false;
    private String keyword = "";
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH) {
                handler.removeMessages(MSG_SEARCH);
                searchContacts((String) msg.obj);
            }
            return true;
        }
    });

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.game_contact_list_fragment, container, false);
        searchContainer = (LinearLayout) root.findViewById(R.id.ll_search_container);
        searchLeft = (ImageView) root.findViewById(R.id.serch_left);
        searchInput = (EditText) root.findViewById(R.id.search_input);
        searchCenter = (TextView) root.findViewById(R.id.search_center);
        searchClear = (ImageView) root.findViewById(R.id.search_clear);
        searchCancel = (TextView) root.findViewById(R.id.search_cancel);
        contactList = (PullToRefreshListView) root.findViewById(R.id.lv_contact_list);
        emptyView = (EmptyLoadingView) root.findViewById(R.id.empty_view);

        Bundle args = getArguments();
        if (args != null) {
            from = args.getInt("from");
        }
        SpanBuilder sb = new SpanBuilder();
        sb.appendDrawableDimen(context, R.drawable.im_search, R.dimen.im_search_icon_size, R.dimen.im_search_icon_size);
        sb.append(" ");
        sb.append(context.getString(R.string.search_my_friends));
        searchCenter.setText(sb);

        contactAdapter = new ContactListAdapter(context, contacts, from);
        contactList.setAdapter(contactAdapter);

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int idx = position - contactList.getHeaderViewsCount();
                if (idx < 0 || null == contacts || contacts.size() <= idx)
                    return;// 点击到了header，或者越界

                KasImContact contact = (KasImContact) contacts.get(idx).user;

                if (from == 1) {
                    ListItem listItem = new ListItem();
                    listItem.targetKey = contact.id;
                    listItem.type = "5";
                    JSONObject out = KasUtil.toJsonObject("_fromView", "7", "categoryname", "IM关注列表");
                    KasUtil.openListItem(context, listItem, out);
                }
            }
        });

        contactList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                searchInput.setText("");
                searchInput.clearFocus();
                hideSoftKeyboard();
                initViews();
            }
        });

        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshing = false;
                initViews();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = searchInput.getText().toString().trim();

                if (keyword.length() > 0) {
                    searchLeft.setVisibility(View.VISIBLE);
                    searchCenter.setVisibility(View.GONE);
                    searchClear.setVisibility(View.VISIBLE);
                    searchCancel.setVisibility(View.VISIBLE);

                    handler.removeMessages(MSG_SEARCH);
                    Message msg = handler.obtainMessageWhat(MSG_SEARCH);
                    msg.obj = keyword;
                    handler.sendMessageDelayed(msg, SEARCH_DELAY_MS);
                } else {
                    searchClear.setVisibility(View.GONE);
                    handler.removeMessages(MSG_SEARCH);
                    loadLocalContacts();
                }
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchLeft.setVisibility(View.VISIBLE);
                    searchCenter.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.VISIBLE);
                    searchFocused = true;
                } else {
                    searchLeft.setVisibility(View.GONE);
                    searchCenter.setVisibility(View.VISIBLE);
                    searchClear.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.GONE);
                    searchFocused = false;
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_NULL){
                    return false;
                }

                String keyword = searchInput.getText().toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    ToastUtils.showShort(context, R.string.search_empty_hint);
                    searchInput.requestFocus();

                    return true;
                }

                handler.removeMessages(MSG_SEARCH);
                Message msg = handler.obtainMessageWhat(MSG_SEARCH);
                msg.obj = keyword;
                handler.sendMessage(msg);

                hideSoftKeyboard();

                return true;
            }
        });

        searchClear.setOnClickListener(this);
        searchCancel.setOnClickListener(this);

        EventBus.register(this);
        EventBus.register(this);

        return root;
    }

    @Override
    protected void initViews() {
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
            return;
        }

        ChatManager.getInstance().loadContacts(new ChatCallback() {
            @Override
            public void onStart() {
                if (isContextGone()) return;
                if (refreshing) return;
                showViewState(1);
            }

            @Override
            public void onSuccess(Object data) {
                if (isContextGone()) return;

                if (refreshing) contactList.onRefreshComplete();
                showViewState(2);
                loadLocalContacts();
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (isContextGone()) return;

                if (refreshing) contactList.onRefreshComplete();

                showViewState(ErrorMessages.getStateForError(errorCode));
            }
        });
    }

    @Override
    protected void onCleanup() {
        EventBus.unregister(this);
        EventBus.unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        searchContainer = null;
        searchLeft = null;
        searchInput = null;
        searchCenter = null;
        searchClear = null;
        searchCancel = null;
        contactList = null;
        emptyView = null;
        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }
        contactAdapter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_clear:
            searchInput.setText("");
            loadLocalContacts();
            handler.removeMessages(MSG_SEARCH);
            break;
        case R.id.search_cancel:
            searchInput.setText("");
            loadLocalContacts();
            searchInput.clearFocus();
            hideSoftKeyboard();
            handler.removeMessages(MSG_SEARCH);
            break;
        default:
            break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && searchInput != null) {
            String keyword = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                searchInput.clearFocus();
            } else {
                searchInput.requestFocus();
                searchClear.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isContextGone()) return;

        if (event.type == 20) {
            loadLocalContacts();
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag flag) {
        if (isContextGone()) return;

        initViews();
    }

    @Override
    public void showViewState(int value) {
        switch (value) {
        case 1:
            searchContainer.setVisibility(View.GONE);
            contactList.setVisibility(View.GONE);
            emptyView.setState(EmptyLoadingView.STATE_LOADING);

            break;
        case 2:
            searchContainer.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyLoadingView.STATE_HIDDEN);
            contactAdapter.notifyDataSetChanged();

            break;
        case 3:
        case 4:
        case 5:
        case 6:
            searchContainer.setVisibility(View.GONE);
            contactList.setVisibility(View.GONE);
            emptyView.setState(value);

            break;

        default:
            break;
        }
    }

    private void loadLocalContacts() {
        contacts.clear();
        List<KasImContact> userList = ChatSessionManager.getInstance().getContacts();
        for (int i = 0; i < userList.size(); i++) {
            ImContactSlot usi = new ImContactSlot();
            usi.status = 1;
            usi.selected = i == 0;
            usi.user = userList.get(i);
            contacts.add(usi);
        }
        if(StringUtils.isEmpty(contacts)){
            showViewState(6);
        }else{
            showViewState(2);
        }
        contactAdapter.notifyDataSetChanged();
        contactList.setRefreshEnabled(true);

        keyword = "";
    }

    // 关键字包含上次的关键字时，只在当前结果中继续筛选
    private void searchContacts(String search) {
        if (StringUtils.isEmpty(search)) return;

        ArrayList<KasImUser> userList = new ArrayList<>();
        if (!StringUtils.isEmpty(keyword) && search.contains(keyword)) {
            Set<KasImUser> users = new HashSet<>();
            for (ImContactSlot usi : contacts) {
                users.add(usi.user);
            }
            userList.addAll(users);
        } else {
            List<KasImContact> contactList = ChatSessionManager.getInstance().getContacts();
            for (KasImUser user : contactList) {
                userList.add(user);
            }
        }

        contacts.clear();
        Map<Integer, ArrayList<KasImUser>> result = ContactSearch.search(search, userList);
        for (Map.Entry<Integer, ArrayList<KasImUser>> entry : result.entrySet()) {
            int status = entry.getKey();
            ArrayList<KasImUser> users = entry.getValue();

            for(int i = 0; i < users.size(); i++) {
                ImContactSlot usi = new ImContactSlot();
                usi.status = status;
                usi.selected = i == 0;
                usi.user = users.get(i);
                contacts.add(usi);
            }
        }
        contactAdapter.notifyDataSetChanged();
        contactList.setRefreshEnabled(false);

        keyword = search;
    }

    public void hideSoftKeyboard() {
        if (searchInput == null) return;

        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 触摸点不在搜索框的纵向范围内时返回true
    public boolean isTouchOutsideSearch(MotionEvent ev) {
        if (searchInput != null) {
            int[] coo = new int[] {0, 0};
            searchInput.getLocationInWindow(coo);
            int top = coo[1];
            int bottom = top + searchInput.getHeight();

            if (ev.getY() > top && ev.getY() < bottom) return false;
            else return true;
        }

        return true;
    }

    public boolean clearSearchFocus() {
        if (searchFocused) {
            searchInput.setText("");
            loadLocalContacts();
            searchInput.clearFocus();
            hideSoftKeyboard();
            handler.removeMessages(MSG_SEARCH);

            return true;
        }

        return false;
    }
}
