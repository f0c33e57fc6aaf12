/*
 * Shows a dialog that ranks gift senders in a vertical RecyclerView. The adapter keeps no data of
 * its own and reads ChatMsgManager's sorted gift-sender list on every count and bind. Rows
 * therefore show whatever that list holds at the moment they are drawn. Each list entry's value is
 * a UserMsgInfo carrying nickname, gender, avatar URL and gift count. onCreate drops the title and
 * onViewCreated wires the list, divider and adapter. onResume pins the window to the top centre
 * and sets its size unless screenOrientation is 2.
 */
package tv.miroro.record.ui.onlinelive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Map;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.MarginDividerDecoration;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.network.ChatMsgManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class ContributionListView extends DialogFragment {
    private RecyclerView contributionList = null;
    private ContributionAdapter adapter = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.csrec_contribution_list_view_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window attributes are changed in onResume, once the dialog window exists. None of the
        // edits take effect until setAttributes is called at the end.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.y = 0;
        // Width and height come from the same dimension, which gives a square window. When
        // screenOrientation equals 2 the window keeps its existing size.
        if (params.screenOrientation != 2) {
            params.width = getResources().getDimensionPixelSize(R.dimen.csrec_contribution_list_view_h_w);
            params.height = getResources().getDimensionPixelSize(R.dimen.csrec_contribution_list_view_h_w);
        }
        // With y and verticalMargin both 0, the window sits against the top edge, centred
        // horizontally.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.verticalMargin = 0.0F;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contributionList = (RecyclerView) view.findViewById(R.id.csrec_contribution_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contributionList.setLayoutManager(layoutManager);
        // The divider is built with the item left margin dimension as its first margin and 0 as
        // its second.
        MarginDividerDecoration decoration = new MarginDividerDecoration.Builder(getActivity()).setMargins(getActivity().getResources().getDimensionPixelSize(R.dimen.csrec_con_list_item_left_margin), 0).withDefaults().build();
        contributionList.addItemDecoration(decoration);
        adapter = new ContributionAdapter();
        contributionList.setAdapter(adapter);
    }

    private class ContributionAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ContributionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Count and bind both call getSortedGiftSenders(). The two calls must return the same
            // list for bound positions to stay in range.
            return ChatMsgManager.getInstance().getSortedGiftSenders().size();
        }

        public ContributionViewHolder createItemHolder(ViewGroup group, int viewType) {
            return new ContributionViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.csrec_contribution_item_layout, group, false));
        }

        public void bindItemHolder(ContributionViewHolder holder, int position) {
            // Entries are untyped Map.Entry objects whose values are cast to UserMsgInfo; the key
            // is never read.
            Map.Entry item = (Map.Entry) ChatMsgManager.getInstance().getSortedGiftSenders().get(position);
            String gender = ((UserMsgInfo) item.getValue()).gender;
            // Any gender other than exactly "male", including null or empty, gets the female
            // placeholder.
            if(TextUtils.isEmpty(gender)||!gender.equals("male")) {
                holder.avatar.getHierarchy().setPlaceholderImage(R.drawable.csrec_record_female_icon);
            }else {
                holder.avatar.getHierarchy().setPlaceholderImage(R.drawable.csrec_record_man_icon);
            }
            if (item != null) {
                // The first three ranks get their own name colours
                if (position == 0) {
                    holder.nameText.setTextColor(getResources().getColor(R.color.csrec_contribution_num1_color));
                } else if (position == 1) {
                    holder.nameText.setTextColor(getResources().getColor(R.color.csrec_contribution_num2_color));
                } else if (position == 2) {
                    holder.nameText.setTextColor(getResources().getColor(R.color.csrec_contribution_num3_color));
                } else {
                    // Ranks four and below share the default colour. Setting it explicitly also
                    // clears a top-three colour left on a recycled holder.
                    holder.nameText.setTextColor(getResources().getColor(R.color.csrec_contribution_default_color));
                }
                // The gift count from metaInfo fills the value format string.
                holder.valueText.setText(String.format(getResources().getString(R.string.csrec_contribution_value_str), ((UserMsgInfo) item.getValue()).metaInfo.giftCount));
                // The rank shown is position plus one, so position 0 reads "1 " followed by the
                // nickname.
                holder.nameText.setText((position + 1) + " " + ((UserMsgInfo) item.getValue()).userNickName);
                // With no avatar URL, any image from an earlier bind is cleared and the
                // placeholder set above shows.
                if (!TextUtils.isEmpty(((UserMsgInfo) item.getValue()).userAvatarUrl)) {
                    holder.avatar.loadFallback(((UserMsgInfo) item.getValue()).userAvatarUrl,0);
                } else {
                    holder.avatar.setController(null);
                    holder.avatar.getHierarchy().reset();
                }
            }
        }
    }

    private class ContributionViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView valueText;
        FrescoThumbnailView avatar;

        /**
         * Looks up the three child views once per holder, so binding does not repeat findViewById.
         */
        public ContributionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.csrec_user_name);
            valueText = (TextView) itemView.findViewById(R.id.csrec_contribution_value);
            avatar = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_user_icon);
        }
    }
}
