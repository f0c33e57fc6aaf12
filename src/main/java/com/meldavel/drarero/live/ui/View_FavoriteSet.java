/*
 * Lets the user pick favourites in two stages: first a square keyword cloud filled from an
 * interest-recommendation request, then a checklist of recommended rooms to subscribe to. On the
 * first resume, loadFavorites requests the board list, and onDataLoaded hands the parsed items to
 * keywordsFlow. Taps on keywords are collected until three are held; their titles then go to
 * getRecommendByGames, and the returned rooms replace the cloud with a list whose rows all start
 * checked. checkedStates runs parallel to roomInfos by index, and the add button joins the titles
 * of checked rooms into one multiSubscribe call, finishing with RESULT_OK when the server returns
 * code 0.
 */
package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.BillBoardListItem;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.SubscribeParser;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.widget.JalvebexKeyWordsFlow;
import com.meldavel.drarero.live.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class View_FavoriteSet extends View_Base implements View.OnClickListener {
    /**
     * Rooms from the last successful recommendation, indexed the same way as checkedStates;
     * replaced on each success and cleared in releaseResources.
     */
    private ArrayList<RoomInfo> roomInfos;				// 房间信息

    private JalvebexKeyWordsFlow keywordsFlow;
    private TextView addButton;
    /**
     * Keyword items tapped so far, in tap order; created on the first tap and never trimmed.
     */
    private ArrayList<BillBoardListItem> selectedBillboardItems;
    /**
     * One flag per room in roomInfos; all reset to true when new rooms arrive, toggled by row
     * clicks, and read by getView and the add button.
     */
    private ArrayList<Boolean> checkedStates;           // 选中状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        if (MiroRoTVApp.isMainProcess && context != null && !((Activity) context).isFinishing()) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_favoriteset, null);

        initEmptyView(rootView);

        return rootView;
    }

    @Override
    public void initEmptyView(View rootView) {
        super.initEmptyView(rootView);
        // Reset here so the first onResume after the view is built is allowed to issue the board
        // request in loadFavorites.
        loading = false;
        this.rootView = rootView;

        listView =  (PullToRefreshListView) rootView.findViewById(R.id.lv_list);
        listAdapter = new FavoriteRoomAdapter(context);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView makes the checkbox itself non-clickable, so a row click is the only way
                // to toggle it; the new state is then copied into checkedStates.
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_favset);
                checkbox.setChecked(!checkbox.isChecked());
                boolean flag = checkbox.isChecked();
                // The click position is treated as one past the adapter index, while getView uses
                // its position unshifted; a click at position 3 updates checkedStates entry 2.
                int pos = position - 1;
                // The size check skips the write when no rooms are loaded or the index is past the
                // end of the flags.
                if (checkedStates != null && checkedStates.size() > pos) {
                    checkedStates.set(pos, flag);
                }
            }
        });

        addButton = (TextView) rootView.findViewById(R.id.add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs the two parallel lists to be the same length, which holds after a
                // recommendation success because checkedStates is rebuilt from roomInfos;
                // otherwise the tap does nothing.
                if (checkedStates != null && roomInfos != null
                        && checkedStates.size() == roomInfos.size()) {
                    int total = checkedStates.size();
                    String roomTitles = "";
                    // Builds a comma-joined title list with a trailing comma: flags [true, false,
                    // true] over titles A, B, C give "A,C," here.
                    for (int i = 0; i < total; i++) {
                        if (checkedStates.get(i)) {
                            roomTitles += roomInfos.get(i).roomTitle;
                            roomTitles += ",";
                        }
                    }

                    // An empty string means no room was checked, so the user gets a hint instead
                    // of a request.
                    if (roomTitles.length() <= 0) {
                        Toast.makeText(context, R.string.str_multiple_select_none, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Drops the single trailing comma, turning "A,C," into "A,C".
                    roomTitles = roomTitles.substring(0, roomTitles.length() - 1);

                    HttpManager.getInstance().multiSubscribe(
                            new ResultCallback() {
                                @Override
                                public void onStart() {
                                    // Callbacks can arrive after the screen is gone, so each one
                                    // returns early when isActivityInvalid reports the activity
                                    // unusable.
                                    if (isActivityInvalid()) {
                                        return;
                                    }

                                    Toast.makeText(context, R.string.str_operate_waiting, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(String raw, JSONObject jsonObj) {
                                    if (isActivityInvalid()) {
                                        return;
                                    }

                                    if (jsonObj != null) {
                                        ApiResponse apiResponse = SubscribeParser.parseEmptyResult(jsonObj);
                                        // Code 0 closes the screen with RESULT_OK for the caller;
                                        // any other code shows the server message, or a generic
                                        // failure text when that message is empty.
                                        if (apiResponse.code == 0) {
                                            ((Activity) context).setResult(Activity.RESULT_OK);
                                            ((Activity) context).finish();
                                        } else {
                                            if (StringUtils.isEmpty(apiResponse.message)) {
                                                Toast.makeText(context, R.string.str_operate_fail, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(context, R.string.str_operate_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int errStatus, String errMsg) {
                                    if (isActivityInvalid()) {
                                        return;
                                    }

                                    Toast.makeText(context, R.string.str_operate_fail, Toast.LENGTH_SHORT).show();
                                }
                            },
                            roomTitles
                    );
                }
            }
        });

        keywordsFlow = (JalvebexKeyWordsFlow) rootView.findViewById(R.id.hotkeyflow);
        keywordsFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only views tagged with a BillBoardListItem count as picks; taps on anything else
                // are ignored.
                Object object = v.getTag();
                if (object != null && object instanceof BillBoardListItem) {
                    if (selectedBillboardItems == null) {
                        selectedBillboardItems = new ArrayList<>();
                    }
                    // Items are appended without a duplicate check, so tapping the same keyword
                    // twice counts twice toward the three.
                    selectedBillboardItems.add((BillBoardListItem) object);
                    // The request fires only when exactly three items are held; any other count
                    // switches the cloud to display mode 0 instead.
                    if (selectedBillboardItems.size() == 3) {
                        ((Activity_Common) context).titleText.setText(context.getString(R.string.tuijian));
                        int total = selectedBillboardItems.size();
                        String keywords = "";
                        // Joins titles with commas between them but not after the last, so A, B, C
                        // becomes "A,B,C".
                        for (int i = 0; i < total; i++) {
                            keywords += selectedBillboardItems.get(i).title;
                            if (i != total - 1) {
                                keywords += ",";
                            }
                        }
                        HttpManager.getInstance().getRecommendByGames(
                                new ResultCallback() {
                                    @Override
                                    public void onStart() {
                                        if (isActivityInvalid()) {
                                            return;
                                        }

                                        // Swaps the cloud for the empty layout's loading state
                                        // while the room request is in flight.
                                        keywordsFlow.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        showLoading();
                                    }

                                    @Override
                                    public void onSuccess(String raw, JSONObject jsonObj) {
                                        if (isActivityInvalid()) {
                                            return;
                                        }

                                        if (jsonObj != null) {
                                            ApiResponse apiResponse = SubscribeParser.parseRoomList(jsonObj);
                                            if (apiResponse.code == 0 && apiResponse.data != null) {
                                                // Stored before the emptiness check; an empty list
                                                // is reported with reqId -2, which onRequestError
                                                // turns into the no-data text.
                                                roomInfos = (ArrayList<RoomInfo>) apiResponse.data;
                                                if (roomInfos == null || roomInfos.size() == 0) {
                                                    onRequestError(-2, null);
                                                } else {
                                                    listView.setVisibility(View.VISIBLE);
                                                    emptyLayout.setVisibility(View.GONE);
                                                    addButton.setVisibility(View.VISIBLE);

                                                    // Rebuilt to exactly roomInfos.size() entries, all
                                                    // true, so every recommended room starts selected
                                                    // and the add button's size check passes.
                                                    if (checkedStates == null) {
                                                        checkedStates = new ArrayList<>();
                                                    }
                                                    checkedStates.clear();
                                                    for (int i = 0; i < roomInfos.size(); i++) {
                                                        checkedStates.add(Boolean.valueOf(true));
                                                    }

                                                    listAdapter.setData(roomInfos);
                                                    updateAdapters(listAdapter.getCount());
                                                }
                                                finishRefresh();
                                                // Keeps loading true so loadFavorites stays a no-op
                                                // on later resumes and the room list is not replaced
                                                // by a fresh board request.
                                                loading = true;
                                            } else if (apiResponse.code == 401) {
                                                // A 401 shows the error and then hands the message
                                                // to KasUtil.handleLoginTimeout.
                                                onRequestError(apiResponse.code, apiResponse.message);
                                                KasUtil.handleLoginTimeout(context, apiResponse.message);
                                            } else {
                                                onRequestError(apiResponse.code, apiResponse.message);
                                            }
                                        } else {
                                            onRequestError(-1, null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errStatus, String errMsg) {
                                        if (isActivityInvalid()) {
                                            return;
                                        }

                                        // The transport status is passed as reqId with no message,
                                        // so the network-busy text is shown unless the status
                                        // equals -2.
                                        onRequestError(errStatus, null);
                                    }
                                },
                                keywords
                        );
                    } else {
                        keywordsFlow.setDisplayMode(0);
                    }
                }
            }
        });

        // The cloud is made square at 64/72 of the screen width: a 1080-pixel-wide screen gives
        // 1080 * 64 / 72 = 960 pixels each way, and multiplying first keeps integer division from
        // losing precision.
        int width = ScreenUtils.getScreenSize(context).x * 64 / 72;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keywordsFlow.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;

        // The room list and add button stay hidden until a recommendation succeeds, and the title
        // shows the choose-favourite prompt until three keywords are picked.
        listView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);

        ((Activity_Common)context).titleText.setText(this.context.getResources().getString(R.string.str_choose_favorite));
    }

    private void loadFavorites() {
        // Runs once per view build: the flag is set before the request and only reset in
        // initEmptyView, so later calls return here.
        if (loading) {
            return;
        }

        loading = true;
        if (ScreenUtils.isNetworkAvailable()) {
            HttpManager.getInstance().getInterestRecommend(dataCallback);
        } else {
            // With no network the empty view shows the offline text; loading stays true, so a
            // later resume does not retry.
            showEmpty(context.getString(R.string.s_no_available_network));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume calls this, but the loading guard limits the request to the first one.
        this.loadFavorites();
    }

    @Override
    public void releaseResources() {
        // Each list is cleared before its reference is dropped, and the view fields are nulled as
        // well.
        if (selectedBillboardItems != null) {
            selectedBillboardItems.clear();
            selectedBillboardItems = null;
        }

        if (checkedStates != null) {
            checkedStates.clear();
            checkedStates = null;
        }

        keywordsFlow = null;
        addButton = null;

        if (roomInfos != null) {
            roomInfos.clear();
            roomInfos = null;
        }
    }

    // ********************************************* Override
    @Override
    protected void loadMore() {
        // no load more
    }

    @Override
    protected void onRequestError(int reqId, String errMsg) {
        // A non-empty errMsg is shown as is; otherwise reqId -2 gives the no-data text and any
        // other id gives the network-busy text.
        String errTips = "";
        if (StringUtils.isEmpty(errMsg)) {
            errTips = context.getString(R.string.s_network_busy);
            if (reqId == -2) {
                errTips = context.getString(R.string.str_nodata);
            }
        } else {
            errTips = errMsg;
        }

        showEmpty(errTips);
    }

    @Override
    protected void onDataLoaded(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A code 0 response with a non-empty list fills the keyword cloud; an empty list
            // becomes reqId -2, a non-zero code passes the server code and message on, and a null
            // body becomes -1.
            ApiResponse apiResponse = SubscribeParser.parseBillBoardList(jsonObject);
            if (apiResponse.code == 0 && apiResponse.data != null) {
                ArrayList<BillBoardListItem> billboardList = (ArrayList<BillBoardListItem>) apiResponse.data;
                if (billboardList == null || billboardList.size() == 0) {
                    onRequestError(-2, null);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    keywordsFlow.setVisibility(View.VISIBLE);
                    keywordsFlow.setItems(billboardList);
                }
            } else {
                onRequestError(apiResponse.code, apiResponse.message);
            }
        } else {
            onRequestError(-1, null);
        }
    }

    @Override
    protected void onNetworkError() {
        // While refreshing, the page counter goes back to 0; otherwise the loading view is shown
        // only when still on the first page.
        if (this.refreshing) {
            page = 0;
        } else if (page == 0) {
            showLoading();
        }
    }

    @Override
    public void reload() {
    }

    // ********************************************* Inner Class
    private class FavoriteRoomAdapter extends BaseListAdapter {

        /**
         * Starts empty so getView has a list to check before setData runs; setData then replaces
         * it with the caller's list.
         */
        public ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();

        public FavoriteRoomAdapter(Context context) {
            super(context);
        }

        @Override
        public void setData(ArrayList data) {
            // count follows the list size only when data is non-null; a null list leaves the
            // previous count in place.
            rooms = data;
            if (data != null) {
                count = data.size();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_common_item, null);
            }

            // Positions past the end of rooms return the row view without filling it, for example
            // when count is larger than the current list.
            if (position >= rooms.size()) {
                return convertView;
            }

            RoomInfo room = rooms.get(position);
            FrescoThumbnailView ownerIcon = (FrescoThumbnailView) ViewUtils.findViewById(convertView, R.id.user_thumbnail);
            ownerIcon.setTapToRetry(false);
            TextView name = (TextView) ViewUtils.findViewById(convertView, R.id.user_name);
            TextView fansCount = (TextView) ViewUtils.findViewById(convertView, R.id.user_fans);
            ImageView levelView = (ImageView) ViewUtils.findViewById(convertView, R.id.user_level);

            // The avatar is loaded from the room's ownerId value, with a gender-specific default
            // image as the fallback.
            String avatarUrl = room.ownerId;
            int defaultAvatarId = R.drawable.default_user_icon;
            int genderDrawableId = R.drawable.user_man_big;
            // Only the exact string "female" picks the female avatar and badge; null or any other
            // value keeps the male ones.
            if (room.gender != null && room.gender.equals("female")) {
                defaultAvatarId = R.drawable.default_user_icon_f;
                genderDrawableId = R.drawable.user_female_big;
            }

            ownerIcon.loadFallback(
                    avatarUrl,
                    defaultAvatarId
            );

            Drawable genderDrawable = ContextCompat.getDrawable(context, genderDrawableId);
            // setCompoundDrawables draws nothing without bounds, so the badge is sized to its
            // minimum width and height first.
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
            name.setCompoundDrawables(null, null, genderDrawable, null);

            if (!TextUtils.isEmpty(room.hostNickname)) {
                name.setText(room.hostNickname);
            } else {
                name.setText("");
            }

            // Only categoryId 1 shows the level badge; other rows hide it so a recycled row does
            // not keep it.
            if (room.categoryId == 1) {
                levelView.setVisibility(View.VISIBLE);
                levelView.setImageResource(R.drawable.my_level);
            } else {
                levelView.setVisibility(View.GONE);
            }
            fansCount.setText(room.roomTitle + "  " + context.getResources().getString(R.string.str_list_follow_num, room.hostNickname));

            CheckBox checkbox = (CheckBox) ViewUtils.findViewById(convertView, R.id.cb_favset);
            // The checkbox takes no focus or clicks, so the row receives the tap and the list's
            // item listener does the toggling.
            checkbox.setFocusable(false);
            checkbox.setClickable(false);
            checkbox.setLongClickable(false);
            checkbox.setVisibility(View.VISIBLE);

            // Shows the stored state when one exists for this index, else defaults to checked,
            // which matches the all-true start of checkedStates.
            if (checkedStates != null && checkedStates.size() > position) {
                checkbox.setChecked(checkedStates.get(position));
            } else {
                checkbox.setChecked(true);
            }

            return convertView;
        }

    }
}
