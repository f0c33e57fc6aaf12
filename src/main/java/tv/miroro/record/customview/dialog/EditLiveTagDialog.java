/*
 * Lets the streamer pick the game for the current live room, either by typing a name with
 * server-backed suggestions or by tapping a game in a categorized list. The list comes from the
 * shared GameTagUtils.gameTags cache when it has entries, otherwise from getLocaleGamePanel. In
 * both cases refreshTags first merges the locally saved picks into a leading my-tags category.
 * Each text change calls suggestGame, and tipCallback replaces the dropdown adapter with the
 * returned names. Choosing a game goes through saveTag, which calls updateGame for the room and,
 * on success, stores the pick with saveConfig before dismissing.
 */
package tv.miroro.record.customview.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.GameTagBean;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.ui.adapter.GameTagAdapter;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.GameTagUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.ScreenUtils;

/**
 * 编辑游戏标签
 */

public class EditLiveTagDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Category id that marks the my-tags entry refreshTags keeps at the head of tagList; it is
     * compared against the first entry so that category is reused instead of inserting another.
     */
    public static final int MY_TAG_CATEGORY_ID = -0x8000;

    private AutoCompleteTextView inputEdit = null;
    private ImageView confirmButton = null;
    /**
     * Points at the shared GameTagUtils.gameTags list, not a copy, so inserting the my-tags
     * category or clearing and refilling it here changes that shared list too.
     */
    private List<GameTagBean.DataBean> tagList = null;
    private GameTagAdapter tagAdapter = null;
    private ArrayAdapter<String> tipAdapter = null;
    /**
     * Saved picks from GameTagUtils.loadConfigMap, read by refreshTags as game name keys with icon
     * URL values.
     */
    private Map savedTags = null;

    /**
     * Current game name from the arguments; saveTag treats a pick equal to it as already applied.
     */
    private String gameName;
    private View rootView;

    public static EditLiveTagDialog newInstance(String gameName) {
        EditLiveTagDialog dialog = new EditLiveTagDialog();
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 279 dp converted to pixels for the screen density, applied in onStart once the
        // dialog window exists.
        setWindowParams(
                ScreenUtils.dpToPx(getActivity(), 279.0F),
                -1,
                5,
                R.style.csrec_landscape_living_more_dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.csrec_layout_edit_live_tag, container, false);

        // Requires arguments set as newInstance does; a dialog built with the plain constructor
        // has none and fails here.
        gameName = getArguments().getString("gameName");

        return rootView;
    }

    @Override
    public void setupViews(View view) {
        initViews();
    }

    private void initViews() {
        inputEdit = (AutoCompleteTextView) rootView.findViewById(R.id.csrec_tag_input_edit);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.csrec_tag_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        tagAdapter = new GameTagAdapter(activity);
        tagAdapter.setOnGameClickListener(new GameTagAdapter.OnGameClickListener() {
            @Override
            public void onGameClick(GameTagBean.DataBean.GamesBean bean) {

                // Tapping a listed game saves it straight away with its catalog icon, without
                // going through the text box.
                if (bean != null) {
                    String game = bean.getName();
                    String iconUrl = bean.getIcon();
                    saveTag(game, iconUrl);
                }
            }
        });
        recyclerView.setAdapter(tagAdapter);
        confirmButton = (ImageView) rootView.findViewById(R.id.csrec_confirm_input_tag_btn);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each non-empty change sends a suggestGame request with the full current text, so
                // typing ab sends one request for a and one for ab; results land in tipCallback.
                String text = inputEdit.getText().toString();

                if (!"".equals(text)) {

                    if (confirmButton.getVisibility() == View.GONE) {

                        confirmButton.setVisibility(View.VISIBLE);
                    }

                    ApiClient.getInstance().suggestGame(text, tipCallback);
                } else if ("".equals(text) && confirmButton.getVisibility() == View.VISIBLE) {
                    confirmButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmButton.setOnClickListener(this);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's done action submits and consumes the event; returning false
                // leaves other actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitTag();
                    return true;
                }
                return false;
            }
        });

        tipAdapter = new ArrayAdapter<>(getActivity(), R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item);
        inputEdit.setAdapter(tipAdapter);

        // Order matters: savedTags must be loaded before refreshTags merges them, and both happen
        // before the list reaches the adapter.
        tagList = GameTagUtils.gameTags;

        savedTags = GameTagUtils.loadConfigMap();

        refreshTags();

        // Checked after refreshTags, so the size includes any my-tags category it just inserted.
        if (tagList != null && tagList.size() > 0) {
            if (tagAdapter != null) {
                tagAdapter.setData(tagList);
                tagAdapter.notifyDataSetChanged();

                // The loading indicator is hidden here on the cached path, or in tagListCallback
                // once a fetch succeeds.
                rootView.findViewById(R.id.csrec_loading_tag).setVisibility(View.GONE);
            }

        } else {

            ApiClient.getInstance().getLocaleGamePanel(tagListCallback);
        }
    }

    private void refreshTags() {

        if (tagList == null) {
            return;
        }

        // With no saved picks nothing changes, so a my-tags category already at the head of the
        // shared list stays as it was.
        if (savedTags != null && savedTags.size() > 0) {
            GameTagBean.DataBean favType = null;
            if (tagList.size() > 0) {
                GameTagBean.DataBean head = tagList.get(0);
                if (head.getCategoryId() == MY_TAG_CATEGORY_ID) {
                    favType = head;
                }
            }
            // Inserted at index 0 only when the head is not already the my-tags category, so
            // repeated calls on the shared list keep a single copy.
            if (favType == null) {
                favType = new GameTagBean.DataBean();
                favType.setCategoryId(MY_TAG_CATEGORY_ID);
                favType.setCategoryName(getString(R.string.csrec_online_live_mytag));
                favType.setGames(new ArrayList<GameTagBean.DataBean.GamesBean>());
                tagList.add(0, favType);
            }

            // Cleared and rebuilt from savedTags on every call, so its games mirror the saved map
            // instead of accumulating.
            favType.getGames().clear();

            for (Iterator i = savedTags.entrySet().iterator(); i.hasNext(); ) {

                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                String iconUrl = (String) entry.getValue();

                // Prefers the catalog entry for the name; only names not found get a bean built
                // from the saved name and icon URL.
                GameTagBean.DataBean.GamesBean game = GameTagUtils.getGameByName(key);

                if (game == null && !TextUtils.isEmpty(key)) {

                    game = new GameTagBean.DataBean.GamesBean();
                    game.setName(key);
                    game.setIcon(iconUrl);
                }

                favType.getGames().add(game);
            }
        }
    }

    private void submitTag() {

        String game = inputEdit.getText().toString();

        String iconUrl = GameTagUtils.getGameIcon(game);

        // The trim is only for the emptiness test; the untrimmed text is what gets saved, so a
        // name with trailing spaces is sent as typed.
        if (!TextUtils.isEmpty(game.trim())) {

            saveTag(game, iconUrl);

            // Set as soon as the request is sent, before its result, so submitting the same text
            // again takes saveTag's already-applied branch.
            gameName = game;

        } else {
            if (activity != null) {
                RecordHelper.showAppToast(activity.getString(R.string.csrec_input_tag_tip));
            }
        }
    }

    private void saveTag(final String game, final String iconUrl) {

        if (!TextUtils.isEmpty(game)) {

            // Picking the current game skips the request: with gameName X, choosing X just shows
            // the success toast and dismisses.
            if (game.equals(gameName)) {
                if (activity != null) {
                    RecordHelper.showAppToast(activity.getString(R.string.str_live_edit_succ));
                }
                dismiss();
                return;
            }

            // The game id is looked up from the catalog by name and sent together with the room id
            // from AppPreferences.
            int gameId = GameTagUtils.getGameId(game);

            Map params = new HashMap<String, String>();
            params.put("\u6e38\u620f", game);

            ApiClient.getInstance().updateGame(AppPreferences.getInstance().getRoomId(), game, null, gameId, new UploadListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {

                    if (activity != null) {

                        RecordHelper.showAppToast(activity.getString(R.string.str_live_edit_succ));
                    }

                    // Saving only after success means the pick shows under my tags the next time
                    // savedTags is loaded.
                    GameTagUtils.saveConfig(game, iconUrl);
                    // dismissAllowingStateLoss because this callback can arrive after the host has
                    // saved its state, when a plain dismiss would throw.
                    dismissAllowingStateLoss();
                }

                @Override
                public void onError(int errorNo, String errorMsg) {

                    RecordHelper.showAppToast(errorMsg);
                    // Errors still close the dialog after showing the server message; nothing is
                    // saved locally.
                    dismissAllowingStateLoss();
                }
            });
        } else {
            if (activity != null) {
                RecordHelper.showAppToast(activity.getString(R.string.csrec_input_valide_game_name));
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.csrec_confirm_input_tag_btn) {

            submitTag();

        }
    }

    private UploadListener<JSONObject> tagListCallback = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {

            // Clears the shared list before refilling so a response replaces rather than appends;
            // refreshTags then re-adds the my-tags category at the head.
            tagList.clear();
            GameTagBean bean = JsonUtils.fromJson(response.toString(), GameTagBean.class);
            if (bean != null) {
                List<GameTagBean.DataBean> list = bean.getData();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        tagList.add(list.get(i));
                    }
                }
            }

            refreshTags();

            if (tagAdapter != null) {
                tagAdapter.setData(tagList);
                tagAdapter.notifyDataSetChanged();
            }
            rootView.findViewById(R.id.csrec_loading_tag).setVisibility(View.GONE);
        }

        // A failed fetch leaves the list empty and the loading indicator visible.
        @Override
        public void onError(int errorNo, String errorMsg) {

        }
    };

    private UploadListener<JSONObject> tipCallback = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {

            // Only the name field of each element in data is kept, in response order.
            JSONArray arr = jsonObject.optJSONArray("data");

            List<String> list = new ArrayList<>();

            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {

                    JSONObject obj = arr.optJSONObject(i);
                    list.add(obj.optString("name"));
                }
            }

            // A new adapter is built for each response instead of updating the old one; skipped
            // when the dialog is detached, since there is no activity to build it from.
            if (getActivity() != null) {

                tipAdapter = new ArrayAdapter<>(getActivity(), R.layout.csrec_game_tag_tip_item, R.id.csrec_tag_tip_item, list);
                inputEdit.setAdapter(tipAdapter);
                tipAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int errorNo, String errorMsg) {

        }
    };
}
