/*
 * Shows the current room's banned users in a pull-to-refresh, load-more list and lets an admin
 * unban them. refresh fetches the first page with an empty breakpoint and replaces the list. It
 * puts a placeholder entry at index 0, drawn as an action row, and stores the server's breakpoint
 * and count. loadMore sends the stored breakpoint and appends the next page. Unbanning goes
 * through a confirm dialog and a freeUser call, after which removeUser drops the row by nickname
 * and lowers the count. The host AdminManagerActivity's tab title at tabIndex is rewritten after
 * each load or removal.
 */
package tv.miroro.record.ui.admin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.customview.dialog.RecordConfirmDialog;
import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.UserInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.AdminManagerActivity;
import tv.miroro.record.ui.adapter.LoadMoreAdapter;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class BannedFragment extends Fragment {
    /**
     * View types returned by getItemViewType: 0 for a banned user row, 1 for the action row.
     */
    private final int VIEW_TYPE_USER = 0;
    private final int VIEW_TYPE_ADD = 1;

    private AdminManagerActivity activity;
    private PtrRefreshRecyclerView recyclerView;
    private BannedAdapter bannedAdapter;
    private ArrayList<UserInfo> bannedUsers;
    /**
     * Paging cursor returned by the server; an empty string asks for the first page.
     */
    private String breakpoint;
    /**
     * Total reported by the server, lowered by one on each local removal; removeUser uses it for
     * the tab title.
     */
    private int count;
    private int tabIndex;
    private static final String ARG_TAB_INDEX = "tab_index";

    /**
     * tabIndex is set on the field and also saved in the arguments, because arguments survive the
     * system re-creating the fragment and onViewCreated reads them back.
     */
    public static BannedFragment newInstance(int tabIndex) {
        BannedFragment fragment = new BannedFragment();
        fragment.tabIndex = tabIndex;
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_INDEX, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.csrec_rec_banned_fragment, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other host, activity stays null and the refresh and loadMore callbacks that
        // check it do nothing.
        if (activity instanceof AdminManagerActivity) {
            this.activity = (AdminManagerActivity) activity;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            tabIndex = getArguments().getInt(ARG_TAB_INDEX, tabIndex);
        }
        recyclerView = (PtrRefreshRecyclerView) view.findViewById(R.id.pr_banned);
        bannedAdapter = new BannedAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setUpDefault();
        recyclerView.getRecyclerView().setPadding(0, 0, 0, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.setAdapter(bannedAdapter);
        // Pull-to-refresh and scrolling to the end call the same public methods that other code
        // can call.
        recyclerView.setRefreshListener(() -> refresh());
        recyclerView.setLoadMoreListener(() -> loadMore());
        // Created before the first request, so the action row bound after the response gets a
        // non-null listener.
        clearListener = new ClearButtonListener();

        refresh();
    }

    public void loadMore() {
        ApiClient.getInstance().getBlacklist(String.valueOf(AppPreferences.getInstance().getRoomId()), null, breakpoint, new UploadListener<ApiResponseInfo<ArrayList<UserInfo>>>() {
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onSuccess(ApiResponseInfo<ArrayList<UserInfo>> info) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (info.mData != null) {
                    // New users are appended after the placeholder and the pages already loaded.
                    bannedUsers.addAll(info.mData);
                }
                // The next request continues from the cursor the server just returned.
                breakpoint = info.mBreakpoint;
                bannedAdapter.notifyDataSetChanged();
                bannedAdapter.setTotalCount(info.mCount);
                activity.updateTabTitle(tabIndex, getString(R.string.csrec_rec_tab_banned, info.mCount));
            }
        });
    }

    /**
     * Removes only the first user whose nickname matches, lowers count by one and refreshes the
     * title and list; with no match nothing changes. The title never goes below zero: if count is
     * 0 before a removal it becomes -1, and the title shows 0.
     */
    public void removeUser(String nickname) {
        if (bannedUsers == null) {
            return;
        }
        Iterator<UserInfo> iterator = bannedUsers.iterator();
        while (iterator.hasNext()) {
            UserInfo user = iterator.next();
            if (user.mNickName != null && user.mNickName.equals(nickname)) {
                iterator.remove();
                count--;
                activity.updateTabTitle(tabIndex, getString(R.string.csrec_rec_tab_banned, count > 0 ? count : 0));
                bannedAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void refresh() {
        count = 0;
        // The empty breakpoint makes this request start from the first page.
        breakpoint = "";
        ApiClient.getInstance().getBlacklist(String.valueOf(AppPreferences.getInstance().getRoomId()), null, breakpoint, new UploadListener<ApiResponseInfo<ArrayList<UserInfo>>>() {
            @Override
            public void onError(int code, String msg) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The pull indicator is stopped on both outcomes.
                recyclerView.refreshComplete();
                activity.showToast(msg, true);
            }

            @Override
            public void onSuccess(ApiResponseInfo<ArrayList<UserInfo>> info) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                recyclerView.refreshComplete();
                bannedUsers = info.mData;
                if (bannedUsers == null) {
                    // A null page becomes an empty list so the placeholder can still be inserted
                    // and later code can index into it.
                    bannedUsers = new ArrayList<>(1);
                }
                count = info.mCount;
                // entry without uid at the top, shown as the action item
                UserInfo addUseInfo = new UserInfo();
                // The placeholder has no uid, so getItemViewType maps it to VIEW_TYPE_ADD; the
                // list therefore holds one row more than the users returned.
                bannedUsers.add(0, addUseInfo);
                count = info.mCount;
                breakpoint = info.mBreakpoint;
                activity.updateTabTitle(tabIndex, getString(R.string.csrec_rec_tab_banned, info.mCount));
                bannedAdapter.notifyDataSetChanged();
            }
        });
    }

    private ClearButtonListener clearListener;

    class ClearButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A size of one or less means only the placeholder is present, so a toast is shown
            // instead of opening the panel.
            if (bannedUsers == null || bannedUsers.size() <= 1) {
                RecordHelper.showAppToast(getString(R.string.csrec_no_banned_user));
                return;
            }

            activity.toggleAddPanel(true);
        }
    }

    /**
     * Rows come straight from bannedUsers, placeholder included, so getDataCount counts the action
     * row too.
     */
    class BannedAdapter extends LoadMoreAdapter {

        public BannedAdapter(Context context) {
            super(context);
        }

        @Override
        public int getDataCount() {
            return bannedUsers != null ? bannedUsers.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_USER) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_rec_banned_item, parent, false);
                return new BannedUserViewHolder(itemView);
            } else if (viewType == VIEW_TYPE_ADD) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_rec_room_admin_item_add, parent, false);
                return new AddUserViewHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final UserInfo user = bannedUsers.get(position);
            if (holder instanceof AddUserViewHolder) {
                // The action row opens the panel through the shared clearListener.
                holder.itemView.setOnClickListener(clearListener);
            } else if (holder instanceof BannedUserViewHolder) {
                // A banned user row itself is not clickable; only its release button acts.
                holder.itemView.setOnClickListener(null);
                BannedUserViewHolder bannedUserViewHolder = (BannedUserViewHolder) holder;
                bannedUserViewHolder.avatar.loadUrl(user.mAvatar, R.color.csrec_default_icon_color);
                final String nickname = user.mNickName;
                bannedUserViewHolder.nicknameText.setText(nickname);
                bannedUserViewHolder.releaseButton.setOnClickListener((View v) -> {
                    // The confirm text names the user who would be unbanned.
                    final RecordConfirmDialog dialog = RecordConfirmDialog.newInstance(String.format(getActivity().getString(R.string.csrec_living_remove_hint), user.mNickName));
                    dialog.show(getChildFragmentManager(), "record");
                    dialog.setListener(new RecordConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            // The nickname captured at bind time identifies the user both to the
                            // server and to removeUser.
                            ApiClient.getInstance().freeUser(String.valueOf(AppPreferences.getInstance().getRoomId()), nickname, new UploadListener() {
                                @Override
                                public void onError(int code, String msg) {
                                    // If the activity is finishing, an app-wide toast is used
                                    // instead of the activity's own.
                                    if (activity.isFinishing()) {
                                        RecordHelper.showAppToast(msg);
                                    } else {
                                        activity.showToast(msg, true);
                                    }
                                }

                                @Override
                                public void onSuccess(Object obj) {
                                    if (activity.isFinishing()) {
                                        // Uses the application's resources rather than the
                                        // fragment's, and skips removeUser because the screen is
                                        // going away.
                                        RecordHelper.showAppToast(RecordManager.getInstance().getApplication().getString(R.string.csrec_rec_free_banned_success));
                                    } else {
                                        activity.showToast(getString(R.string.csrec_rec_free_banned_success), false);
                                        removeUser(nickname);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                });

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any entry with a null or empty uid, such as the placeholder, is drawn as the action
            // row.
            if (TextUtils.isEmpty(bannedUsers.get(position).mUid)) {
                return VIEW_TYPE_ADD;
            }
            return VIEW_TYPE_USER;
        }
    }

    class AddUserViewHolder extends RecyclerView.ViewHolder {
        public AddUserViewHolder(View itemView) {
            super(itemView);
            // Reuses the user row's icon and label ids, filling them with a fixed image and text
            // for the action row.
            ImageView addButton = (ImageView) itemView.findViewById(R.id.csrec_iv_icon);
            addButton.setImageResource(R.drawable.csrec_rec_free_banned_btn);
            TextView text = (TextView) itemView.findViewById(R.id.csrec_tv_nickname);
            text.setText(getString(R.string.csrec_rec_free_banned));
        }
    }

    class BannedUserViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView avatar;
        TextView nicknameText;
        TextView uidText;
        TextView bannedText;
        TextView releaseButton;

        public BannedUserViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_icon);
            nicknameText = (TextView) itemView.findViewById(R.id.csrec_tv_nickname);
            uidText = (TextView) itemView.findViewById(R.id.csrec_tv_id);
            bannedText = (TextView) itemView.findViewById(R.id.csrec_tv_banned);
            releaseButton = (TextView) itemView.findViewById(R.id.csrec_btn_release);
        }
    }
}
