package tv.miroro.record.ui.admin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.UserInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.AdminManagerActivity;
import tv.miroro.record.ui.adapter.LoadMoreAdapter;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Lists the room's admins (api/rec/room/manager/list); each row can take the admin role away. The
 * tab title shows the count. Sibling of BannedFragment, on the same list layout.
 */
public class RoomAdminFragment extends Fragment {
    /**
     * The admin slots a room has, shown beside the count in the tab title.
     */
    private static final int MAX_ADMINS = 10;
    private static final String ARG_TAB_INDEX = "tab_index";

    private AdminManagerActivity activity;
    private PtrRefreshRecyclerView recyclerView;
    private AdminAdapter adminAdapter;
    private final List<UserInfo> admins = new ArrayList<>();
    private int tabIndex;

    public static RoomAdminFragment newInstance(int tabIndex) {
        RoomAdminFragment fragment = new RoomAdminFragment();
        fragment.tabIndex = tabIndex;
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_INDEX, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.csrec_rec_banned_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        adminAdapter = new AdminAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setUpDefault();
        recyclerView.setAdapter(adminAdapter);
        recyclerView.setRefreshListener(() -> loadAdmins());
        loadAdmins();
    }

    /**
     * Reloads the whole list, e.g. after an admin was added.
     */
    public void loadAdmins() {
        ApiClient.getInstance().getRoomManagers(String.valueOf(AppPreferences.getInstance().getRoomId()), new UploadListener<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                recyclerView.refreshComplete();
                admins.clear();
                if (result != null) {
                    admins.addAll(result);
                }
                adminAdapter.notifyDataSetChanged();
                updateTitle();
            }

            @Override
            public void onError(int code, String msg) {
                if (activity != null && !activity.isFinishing()) {
                    recyclerView.refreshComplete();
                    RecordHelper.showAppToast(msg);
                }
            }
        });
    }

    private void updateTitle() {
        activity.updateTabTitle(tabIndex, getString(R.string.csrec_rec_tab_room_admin, admins.size(), MAX_ADMINS));
    }

    private void removeAdmin(final UserInfo user) {
        ApiClient.getInstance().removeRoomManager(user.mUid, new UploadListener() {
            @Override
            public void onSuccess(Object result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                admins.remove(user);
                adminAdapter.notifyDataSetChanged();
                updateTitle();
            }

            @Override
            public void onError(int code, String msg) {
                RecordHelper.showAppToast(msg);
            }
        });
    }

    class AdminAdapter extends LoadMoreAdapter {

        AdminAdapter() {
            super(getActivity());
        }

        @Override
        public int getDataCount() {
            return admins.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_rec_banned_item, parent, false);
            return new AdminViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final UserInfo user = admins.get(position);
            AdminViewHolder adminHolder = (AdminViewHolder) holder;
            adminHolder.avatar.loadUrl(user.mAvatar, R.color.csrec_default_icon_color);
            adminHolder.nicknameText.setText(user.mNickName);
            adminHolder.uidText.setText("ID: " + user.mUid);
            adminHolder.removeButton.setOnClickListener(v -> removeAdmin(user));
        }
    }

    class AdminViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView avatar;
        TextView nicknameText;
        TextView uidText;
        TextView removeButton;

        AdminViewHolder(View itemView) {
            super(itemView);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_iv_icon);
            nicknameText = (TextView) itemView.findViewById(R.id.csrec_tv_nickname);
            uidText = (TextView) itemView.findViewById(R.id.csrec_tv_id);
            removeButton = (TextView) itemView.findViewById(R.id.csrec_btn_release);
        }
    }
}
