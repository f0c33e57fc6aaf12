/*
 * Shows the creators the user subscribes to, each with its own push toggle, plus one global push
 * switch with a daily time window. onResume checks login, and loadData or reload then asks for the
 * first page with a null cursor. loadMore passes the stored breakpoint, and every response is
 * handled in onDataLoaded, which fills pushItems for the inner adapter. The fields startTime,
 * endTime and pushEnabled are shared by the header, the pickers and the adapter rows. Row toggles
 * collect into pushFlagChanges, and releaseResources sends these, the time window and the switch
 * state in one save call.
 */
package com.meldavel.drarero.live.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.PushNotificationBean;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.dialog.HourMinutePickerDialog;
import com.meldavel.drarero.live.widget.PullToRefreshListView;
import tv.miroro.zues.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class View_PushList extends View_Base {

    /**
     * Request codes that tell showTimePicker, and the dialog callback it creates, which of the two
     * times to read and overwrite.
     */
    private static int REQUEST_START_TIME = 1001;
    private static int REQUEST_END_TIME   = 1002;

    /**
     * Number of items asked for per request. onDataLoaded also compares the total loaded count
     * against it to decide whether load-more stays enabled.
     */
    private static int PAGE_SIZE = 20;  //页大小

    /**
     * Backing list read directly by PushListAdapter. The adapter constructor sets it to an empty
     * list, onDataLoaded replaces or extends it, and releaseResources clears it.
     */
    private ArrayList<PushNotificationBean.DataBean.SubscriberPushInfoBean.ItemsBean> pushItems;

    /**
     * Maps an item id, as a string, to that item's latest push flag. It is created on the first
     * row toggle, and repeated toggles of one item overwrite its entry, so only the final state
     * per id is saved.
     */
    private HashMap<String, Boolean> pushFlagChanges;
    private View contentView       = null;
    /**
     * Held as "HH:mm" strings; these defaults stay until the server config supplies times that
     * pass isValidTime.
     */
    private String startTime     = "08:00";  //消息免打扰开始时间
    private String endTime       = "00:00";  //消息免打扰结束时间
    /**
     * Saved as status 0 when true and -1 when false; onDataLoaded reads it back the same way.
     */
    private boolean pushEnabled  = true;     //消息免打扰开关

    private ToggleButton pushToggle;
    private SimpleDateFormat timeFormat;
    private TextView subTitleView, endTimeView, startTimeView;
    private RelativeLayout noDisturbLayout;
    /**
     * Paging cursor taken from each response and passed to loadMore; first-page requests send null
     * instead.
     */
    private String breakpoint = "";

    private OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Extra JSON passed along with the login call so the login flow receives this
            // key/value pair.
            String extra = KasUtil.toJsonString(new Object[]{"_fromView", "18"});
            LoginManager.getInstance().login(false,context,extra);
        }
    };

    /**
     * Set whenever a first-page request is sent, so that onDataLoaded replaces the list instead of
     * appending to it. It is cleared once the response or error has been handled.
     */
    private boolean isRefreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // contentView is kept so that updateNoDisturbSetting can look up the time-window views
        // lazily.
        contentView = inflater.inflate(R.layout.view_pushlist, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEmptyView(view);
    }

    @Override
    public void initEmptyView(View view) {
        super.initEmptyView(view);

        // Clears the flag that loadData checks, so that the first onResume can start a request.
        loading = false;
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_list);  //下拉刷新listveiw
        pushToggle = (ToggleButton) view.findViewById(R.id.btn_toggle);
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        pushToggle.setOnToggleListener(new ToggleButton.OnToggleListener() {
            @Override
            public void onToggleChanged(boolean on, ToggleButton v) {
                // Flips the field instead of using the on argument, keeping pushEnabled as the
                // single source. The adapter refresh re-binds every row, so updatePushToggle grays
                // out and disables the row toggles while the switch is off.
                pushEnabled = !pushEnabled;
                updateNoDisturbSetting(pushEnabled);
                //更新所有推送设置
                listAdapter.notifyDataSetChanged();
            }
        });

        listAdapter = new PushListAdapter(context);
        listView.setAdapter(listAdapter);
        listView.setEmptyView(view.findViewById(R.id.rl_empty));
        listView.setOnRefreshListener(listRefreshListener);  //设定下拉刷新监听
        listView.setOnLoadMoreListener(listLoadMoreListener);
    }

    /**
     * When turned on, shows the time-window panel and writes a subtitle that depends on how start
     * compares with end; when turned off, hides the panel. The views and the formatter are looked
     * up or created on the first turn-on.
     */
    private void updateNoDisturbSetting(boolean isTurnOn) {
        if (noDisturbLayout == null) {
            noDisturbLayout = (RelativeLayout) contentView.findViewById(R.id.rl_nodisturbance_setting);
        }
        if (isTurnOn) {
            if (timeFormat == null) {
                // GMT+0 keeps the formatter free of the device offset. formatTime(30,600,000 ms)
                // therefore gives "08:30", and parsing "08:30" gives back hour 8 and minute 30 in
                // parseTimeToMinutes.
                timeFormat = new SimpleDateFormat("HH:mm");
                timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            }

            if (startTimeView == null) {
                startTimeView = (TextView) contentView.findViewById(R.id.tv_start_time_Picker);
                startTimeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTimePicker(REQUEST_START_TIME);
                    }
                });
            }

            if (endTimeView == null) {
                endTimeView = (TextView) contentView.findViewById(R.id.tv_end_time_Picker);
                endTimeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTimePicker(REQUEST_END_TIME);
                    }
                });
            }

            if (noDisturbLayout.getVisibility() == View.GONE) {
                noDisturbLayout.setVisibility(View.VISIBLE);
            }

            // Both times become minutes since midnight so they can be compared; the three cases
            // below pick the labels.
            long start = parseTimeToMinutes(startTime);
            long end = parseTimeToMinutes(endTime);

            startTimeView.setText(startTime);



            // Equal times, such as 08:00 and 08:00, mean a full day: the end is labeled as the
            // next day and the all-day text is shown.
            if (start == end) {
                endTimeView.setText(getResources().getString(R.string.nextday) + " " + endTime);
                subTitleView.setText(R.string.all_day_push);
            } else if (start < end) {
                endTimeView.setText(endTime);
                subTitleView.setText(String.format(Locale.getDefault(),getResources().getString(R.string.time_push),startTime,endTime));

            } else {
                // For example the defaults 08:00 (480) and 00:00 (0): the window wraps past
                // midnight, so the end gets the next-day label.
                endTimeView.setText(getResources().getString(R.string.nextday) + " " + endTime);
                subTitleView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.time_push_nextday),startTime,endTime));
            }

        } else {
            if (noDisturbLayout.getVisibility() == View.VISIBLE) {
                noDisturbLayout.setVisibility(View.GONE);
            }
            subTitleView.setText(R.string.close_push);
        }
    }


    /**
     * The argument is milliseconds since the epoch, as showTimePicker passes it, printed as
     * "HH:mm" in GMT.
     */
    private String formatTime(long minutes) {
        Date date = new Date(minutes);
        return timeFormat.format(date);
    }

    /**
     * Turns "HH:mm" into minutes since midnight using the GMT formatter and a GMT calendar, so the
     * two zones match. For example "08:30" gives 8*60+30 = 510. Empty or unparsable input returns
     * 0, the same value as "00:00".
     */
    private long parseTimeToMinutes(String timeStamp) {

        if (TextUtils.isEmpty(timeStamp)) {
            return 0;
        }

        try {
            Date date = timeFormat.parse(timeStamp);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            return hour * 60 + min;  //parse to minutes
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Opens an hour/minute dialog preset to the current start or end time. The chosen value is
     * written back to the matching field, and the panel is then redrawn.
     */
    private void showTimePicker(final int type) {
        long timeStamp = 0l;
        String title = null;
        if (type == REQUEST_START_TIME) {
            timeStamp = parseTimeToMinutes(startTime);
            title = context.getString(R.string.select_start_time);
        } else if (type == REQUEST_END_TIME) {
            timeStamp = parseTimeToMinutes(endTime);
            title = context.getResources().getString(R.string.select_end_time);
        }

        // Splits minutes back into parts, for example 510 gives hour 8 and minute 30.
        int hour = (int) (timeStamp / 60);
        int min = (int) (timeStamp % 60);
        HourMinutePickerDialog hourPicker = new HourMinutePickerDialog(context, hour, min,
                new HourMinutePickerDialog.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(int hour, int min) {
                        // For example 22:15 gives 1335 minutes, which is 80,100,000 ms and formats
                        // back to "22:15".
                        long minutes = hour * 60 + min;
                        String timeStamp = formatTime(minutes * 60 * 1000);
                        if (type == REQUEST_START_TIME) {
                            startTime = timeStamp;
                        } else if (type == REQUEST_END_TIME) {
                            endTime = timeStamp;
                        }
                        // Passes true, because the pickers can only be reached while the panel is
                        // shown.
                        updateNoDisturbSetting(true);
                    }
                });
        hourPicker.setCancelable(true);
        hourPicker.setCornerRadius(16);
        hourPicker.setTitle(title);
        hourPicker.show();
        hourPicker.setDialogWidth(ScreenUtils.dpToPx(context, 300));
    }


    /**
     * The header calls this with needUpdateColor false. Rows call it with true, so they are
     * recolored red or gray and enabled or disabled from pushEnabled, while still showing their
     * own on/off state.
     */
    private void updatePushToggle(ToggleButton toggleButton, boolean isOn, boolean needUpdateColor) {
        if (needUpdateColor) {
            if(pushEnabled){
                toggleButton.setColor(context.getResources().getColor(R.color.new_main_red_n_color));
                toggleButton.setEnabled(true);
            }else{
                toggleButton.setColor(context.getResources().getColor(R.color.kas_tog_gray));
                toggleButton.setEnabled(false);
            }
        }

        if (isOn) {
            toggleButton.setToggleOn();
        } else {
            toggleButton.setToggleOff();
        }
    }


    private void loadData() {
        // Skips the call while loading is set, so overlapping first-page requests are not sent.
        if (loading)
            return;

        loading = true;
        if (ScreenUtils.isNetworkAvailable()) {
            isRefreshing = true;
            HttpManager.getInstance().getPushSubscriptions(dataCallback,null,PAGE_SIZE);
        } else {
            // Offline: shows the empty view with the no-network message instead of sending a
            // request.
            showEmpty(context.getString(R.string.s_no_available_network));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged in: refreshes the list on every resume unless a load is running. Otherwise it
        // shows the login prompt, makes the empty image open login, and clears the local session.
        if(LoginManager.getInstance().hasUser()){
            if(!loading){
                loadData();
            }
        }else{
            onRequestError(401,getString(R.string.push_login));
            emptyImage.setOnClickListener(loginClickListener);

            KasUtil.logout();
        }
    }

    @Override
    public void releaseResources() {
        // Sends every collected row change together with the time window and switch state; the
        // null callback means the result is not handled. The lists are dropped afterwards.
        String pushChanged = KasUtil.mapToJson(pushFlagChanges);
        int noDisturbStatus = pushEnabled ? 0 : -1;
        HttpManager.getInstance().savePushSettings((ResultCallback) null,pushChanged,startTime,endTime,noDisturbStatus);

        if (pushFlagChanges != null) {
            pushFlagChanges.clear();
            pushFlagChanges = null;
        }

        if (pushItems != null) {
            pushItems.clear();
            pushItems = null;
        }

        pushToggle = null;
        contentView = null;
        breakpoint = "";
    }

    /**
     * On the first page (page 0), the message goes to the empty view: a blank message becomes
     * "network busy", or the no-subscriptions text when type is -2. On later pages the list stays,
     * load-more is set to its failed state and a toast is shown.
     */
    @Override
    protected void onRequestError(int type, String msg) {

        if (page == 0) {

            if (StringUtils.isEmpty(msg)) {
                msg = context.getString(R.string.s_network_busy);
                if(type == -2){
                    msg = context.getString(R.string.str_nosubscribe);
                }
            }

            showEmpty(msg);

        } else {
            listView.setLoadMoreState(true, true);
            String toastTxt = StringUtils.isEmpty(msg) ? getString(R.string.s_network_busy) : msg;
            Toast.makeText(context, toastTxt, Toast.LENGTH_SHORT).show();
        }

        isRefreshing = false;
    }

    private boolean isValidTime(String timeStamp){
        if(!TextUtils.isEmpty(timeStamp)){
            long minutes = parseTimeToMinutes(timeStamp);
            // Accepts only minutes 0 through 1439, the range of one day.
            return minutes>=0 && minutes<=1439;
        }
        return false;
    }

    /**
     * Parses the response into the bean. With code 0 it applies the push config and merges the
     * items. Code 401 leads to the login prompt and logout, any other code to the error path, and
     * a null response becomes error -1.
     */
    @Override
    protected void onDataLoaded(JSONObject response) {

        if (response != null) {
            PushNotificationBean pushNotificationBean = JsonUtils.fromJson(response.toString(), PushNotificationBean.class);

            if(pushNotificationBean == null){
                return;
            }

            int code = pushNotificationBean.getCode();

            if (code == 0 && pushNotificationBean.getData() != null) {

                emptyImage.setOnClickListener(emptyClickListener);

                PushNotificationBean.DataBean data = pushNotificationBean.getData();

                if (data != null) {

                    PushNotificationBean.DataBean.PushConfigBean config = data.getPushConfig();

                    if (config != null) {
                        String pushConfigStart = config.getStartTime();
                        String pushConfigEnd = config.getEndTime();

                        // A server time that fails isValidTime leaves the current value unchanged.
                        if (isValidTime(pushConfigStart)) {
                            startTime = pushConfigStart;
                        }

                        if (isValidTime(pushConfigEnd)) {
                            endTime = pushConfigEnd;
                        }

                        int status = config.getStatus();
                        // Any status other than -1 counts as on.
                        pushEnabled = (status != -1);
                        updateNoDisturbSetting(pushEnabled);
                        updatePushToggle(pushToggle, pushEnabled,false);

                    }

                    PushNotificationBean.DataBean.SubscriberPushInfoBean subPushBean = data.getSubscriberPushInfo();
                    if (subPushBean != null) {

                        ArrayList<PushNotificationBean.DataBean.SubscriberPushInfoBean.ItemsBean> items = (ArrayList<PushNotificationBean.DataBean.SubscriberPushInfoBean.ItemsBean>) subPushBean.getItems();

                        if ((items != null) && (items.size() != 0)) {
                            // If the list has been released, the response list is adopted as is.
                            if (pushItems == null) {
                                pushItems = items;
                            } else {

                                // A first-page response replaces the items; a load-more response
                                // appends to them.
                                if(isRefreshing){
                                    pushItems.clear();
                                }

                                pushItems.addAll(items);
                            }

                            if (pushItems != null) {
                                // page holds the total number of items loaded, not a page index.
                                // For example 20 items and then 15 more give 35.
                                page = pushItems.size();
                            }

                            updateAdapters(page);
                            // A total below 20 means the server has no more, so load-more is
                            // turned off.
                            if (page < PAGE_SIZE) {
                                listView.setLoadMoreState(false, false);
                            } else {
                                listView.setLoadMoreState(true, false);
                            }
                        } else {
                            // An empty response with items already loaded only means the end was
                            // reached. With nothing loaded, type -2 shows the no-subscriptions
                            // empty view.
                            if (page > 0) {
                                Toast.makeText(context, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
                                listView.setLoadMoreState(false, false);
                            } else {
                                onRequestError(-2, null);
                            }

                        }

                        // Saved for the next loadMore request.
                        breakpoint = subPushBean.getBreakpoint();
                        finishRefresh();
                    }

                }

            } else if(code == 401){

                // Session rejected by the server: shows its message, makes the empty image open
                // login, and logs out locally.
                onRequestError(code,pushNotificationBean.getMessage());
                emptyImage.setOnClickListener(loginClickListener);

                KasUtil.logout();

            } else {
                emptyImage.setOnClickListener(emptyClickListener);
                onRequestError(code, pushNotificationBean.getMessage());
            }
        } else {
            onRequestError(-1, null);
        }

        isRefreshing = false;

    }

    @Override
    protected void loadMore() {
        if (ScreenUtils.isNetworkAvailable()) {

            HttpManager.getInstance().getPushSubscriptions(dataCallback, breakpoint, PAGE_SIZE);

        } else {
            listView.setLoadMoreState(true, true);
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNetworkError() {
        // During pull-to-refresh, page is reset to 0 so the next result counts as a first page.
        // Otherwise the loading view is shown only while nothing is loaded.
        if (refreshing) {
            page = 0;
        } else {
            if (page == 0) {
                showLoading();
            }
        }
    }

    @Override
    protected void reload() {
        if (ScreenUtils.isNetworkAvailable()) {
            isRefreshing = true;
            HttpManager.getInstance().getPushSubscriptions(dataCallback, null, PAGE_SIZE);
        } else {
            finishRefresh();
            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Renders pushItems from the outer class and serves as the toggle listener for every row. The
     * row position travels in the toggle's tag.
     */
    public class PushListAdapter extends BaseListAdapter
            implements ToggleButton.OnToggleListener {

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public PushListAdapter(Context context) {
            super(context);
            // Replaces the outer list with an empty one, so getCount and getView have a list
            // before the first response.
            pushItems = new ArrayList<>();
        }

        @Override
        public int getCount() {
            if (pushItems != null) {
                return pushItems.size();
            } else {
                return 0;
            }
        }

        public PushNotificationBean.DataBean.SubscriberPushInfoBean.ItemsBean getItemAt(int position) {
            if (pushItems != null) {
                return pushItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.subscribe_new_list_common_item, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT);
                // Recycled rows keep the sizing set here; only new rows get these layout params.
                params.height = (int) context.getResources().getDimension(R.dimen.subc_list_height);
                view.setLayoutParams(params);
            }

            // Skips binding when the position is past the list, returning the view unchanged.
            if (position >= pushItems.size()) {
                return view;
            }

            FrescoThumbnailView user_thumbnail = (FrescoThumbnailView) ViewUtils.findViewById(view,
                    R.id.user_thumbnail);

            TextView user_name = (TextView) ViewUtils.findViewById(view, R.id.user_name);
            TextView user_fans = (TextView) ViewUtils.findViewById(view, R.id.user_fans);
            ImageView user_level = (ImageView) ViewUtils.findViewById(view, R.id.user_level);

            ToggleButton pushToggle = (ToggleButton) ViewUtils.findViewById(view, R.id.btn_toggle);
            pushToggle.setVisibility(View.VISIBLE);

            ImageView iv_sex = (ImageView) ViewUtils.findViewById(view, R.id.iv_sex);

            final PushNotificationBean.DataBean.SubscriberPushInfoBean.ItemsBean item = getItemAt(position);

            if (item == null) {
                return view;
            }

            // Each bind sets the row toggle from the item's own flag, colored by the global
            // switch.
            updatePushToggle(pushToggle, item.isPushFlag(),true);
            pushToggle.setOnToggleListener(this);
            // Rewritten on every bind because rows are recycled; onToggleChanged reads it to find
            // the item.
            pushToggle.setTag(R.id.tag_position, position);

            PushNotificationBean.DataBean.SubscriberPushInfoBean.ItemsBean.CreatorBean creator = item.getCreator();
            if (creator != null) {

                String avatar = creator.getAvatar();

                int defaultResId = R.drawable.default_user_icon;
                int bigDefaultResId = R.drawable.user_man_big;

                String gender = creator.getGender();
                // Only "female" switches to the female placeholders; any other or null gender
                // keeps the default ones.
                if (gender != null && gender.equals("female")) {
                    defaultResId = R.drawable.default_user_icon_f;
                    bigDefaultResId = R.drawable.user_female_big;
                }

                user_thumbnail.loadFallback(avatar, defaultResId);
                iv_sex.setImageResource(bigDefaultResId);

                String nick = creator.getNickname();

                if (nick != null && (nick.length() > 0)) {
                    user_name.setText(nick);
                } else {
                    user_name.setText("");
                }
            }

            StringBuilder builder = new StringBuilder();
            // An id of -1 hides the fan line. A count of 0 leaves it visible but empty.
            if (item.getId() != -1) {
                user_fans.setVisibility(View.VISIBLE);

                if (item.getSubscriberCount() != 0) {
                    builder.append(context.getString(R.string.str_fans) + " " + (item.getSubscriberCount()));
                }
                user_fans.setText(builder);

            } else {
                user_fans.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onToggleChanged(boolean b, ToggleButton toggleButton) {

            int position = (int) toggleButton.getTag(R.id.tag_position);
            final PushNotificationBean.DataBean.SubscriberPushInfoBean.ItemsBean item =
                    pushItems.get(position);

            if (item != null) {
                pushItems.get(position).setPushFlag(!pushItems.get(position).isPushFlag());

                if (pushFlagChanges == null) {
                    pushFlagChanges = new HashMap<>();
                }

                pushFlagChanges.put(""+item.getId(),pushItems.get(position).isPushFlag());
            }
        }
    }

}
