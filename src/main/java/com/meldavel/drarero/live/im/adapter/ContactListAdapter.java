/*
 * Adapter for a ListView of ImContactSlot entries, each rendered as a contact row or a section
 * placeholder according to the slot's status. Contact rows inflate one layout, keep their child
 * views in a ViewHolder stored as the view's tag, and are rebound on every getView. Section
 * positions get a bare, untagged View. A selected slot also shows a header, whose text is the
 * followed-contact count from ChatManager's total for status 1, or a search-category label for
 * statuses 3, 4 and 6. The holder handles taps on the detail arrow by opening the bound contact.
 */
package com.meldavel.drarero.live.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.im.ChatManager;
import com.meldavel.drarero.live.im.bean.ImContactSlot;
import com.meldavel.drarero.live.im.bean.KasImContact;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class ContactListAdapter extends BaseAdapter {
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_SECTION = 2;
    private Context context;
    private List<ImContactSlot> items;
    /**
     * When 1, each newly inflated row's detail arrow is set to the home arrow icon.
     */
    private int mode;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The list is kept by reference, so later changes to it show up on the next getCount and
     * getView.
     */
    public ContactListAdapter(Context context, List<ImContactSlot> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Statuses 1, 3, 4 and 6 are contact rows, and 2 and 5 are sections; any other status returns
     * -1, which getView renders like a section.
     */
    @Override
    public int getItemViewType(int position) {
        int status = items.get(position).status;
        switch (status) {
            case 1:
            case 3:
            case 4:
                return TYPE_CONTACT;
            case 2:
            case 5:
                return TYPE_SECTION;
            case 6:
                return TYPE_CONTACT;
            default:
                return -1;
        }
    }

    public ImContactSlot getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ImContactSlot slot = items.get(position);
        ViewHolder holder = null;
        if (type == TYPE_CONTACT) {
            // A recycled view is reused only when its tag is a ViewHolder; section placeholders
            // carry no tag, so they are replaced by a fresh row.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.im_item_contact_list, parent, false);
                holder = new ViewHolder();
                holder.llTop = (LinearLayout) convertView.findViewById(R.id.ll_item_top);
                holder.space = convertView.findViewById(R.id.space);
                holder.searchType = (TextView) convertView.findViewById(R.id.tv_search_type);
                holder.image = (FrescoThumbnailView) convertView.findViewById(R.id.iv_image);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
                // The bottom line is made visible once, at inflation.
                holder.bottom.setVisibility(View.VISIBLE);
                holder.arrow = (ImageView) convertView.findViewById(R.id.iv_detail);
                if (mode == 1) {
                    holder.arrow.setImageResource(R.drawable.home_arrow_icon);
                }
                // The holder itself is the arrow's listener, so a tap acts on whatever contact the
                // holder was last bound to.
                holder.arrow.setOnClickListener(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bind(position, slot);
        } else if (convertView == null || convertView.getTag() instanceof ViewHolder) {
            convertView = new View(context);
        }
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        public LinearLayout llTop;
        public View space;
        public TextView searchType;
        public FrescoThumbnailView image;
        public TextView name;
        public TextView bottom;
        public ImageView arrow;
        private KasImContact contact;

        /**
         * Requires item.user to be a KasImContact; a gender of "female" picks the female icons,
         * and any other value picks the male ones.
         */
        public void bind(int position, ImContactSlot item) {
            contact = (KasImContact) item.user;
            int placeholder;
            int sibling;
            if (contact.gender.equals("female")) {
                sibling = R.drawable.user_female_small;
                placeholder = R.drawable.default_user_icon_f;
            } else {
                placeholder = R.drawable.default_user_icon;
                sibling = R.drawable.user_man_small;
            }
            String name = "";
            String bottom = "";
            // Only selected slots show the header; at position 0 the spacer is hidden so the first
            // header sits at the top.
            if (item.selected) {
                llTop.setVisibility(View.VISIBLE);
                if (position == 0) {
                    space.setVisibility(View.GONE);
                } else {
                    space.setVisibility(View.VISIBLE);
                }
                switch (item.status) {
                    case 1:
                        // getQuantityString picks the plural form from ChatManager's total and
                        // also formats that number into the text.
                        name = context.getResources().getQuantityString(R.plurals.im_contact_list_count,
                                ChatManager.getInstance().getTotal(), ChatManager.getInstance().getTotal());
                        break;
                    case 3:
                        name = context.getString(R.string.search_uid);
                        break;
                    case 4:
                        name = context.getString(R.string.search_rooid);
                        break;
                    case 6:
                        name = context.getString(R.string.search_name);
                        break;
                }
                searchType.setText(name);
            } else {
                llTop.setVisibility(View.GONE);
            }
            // Crop is reset first because a recycled holder may still have round crop from a
            // previous contact; relationType 2 turns it back on.
            image.setCircleCrop(false);
            if (this.contact.relationType == 2) {
                image.setCircleCrop(true);
            }
            image.loadFallbackResized(this.contact.image, placeholder, ThumbnailSizes.CoverSize.WIDTH, ThumbnailSizes.CoverSize.WIDTH);
            SpanBuilder spanBuilder = new SpanBuilder();
            // The name is followed by a space and the gender icon, sized by im_gender_icon_size in
            // both width and height.
            spanBuilder.append(this.contact.name).append(" ").appendDrawableDimen(context, sibling, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
            this.name.setText(spanBuilder);

            spanBuilder = new SpanBuilder();
            // The online label and a space come first, but only on status 1 rows whose
            // relationType is 1.
            if (item.status == 1 && this.contact.relationType == 1) {
                spanBuilder.append(String.format(Locale.CHINA, "%s%s", context.getString(R.string.im_contact_list_online), " "));
            }
            // Bottom text is the signature for statuses 1 and 6 (empty if missing), the id for 3
            // and the remark for 4; other statuses leave it empty.
            switch (item.status) {
                case 1:
                    bottom = StringUtils.isEmpty(this.contact.signature) ? "" : this.contact.signature;
                    break;
                case 3:
                    bottom = this.contact.id;
                    break;
                case 4:
                    bottom = this.contact.remark;
                    break;
                case 6:
                    bottom = StringUtils.isEmpty(this.contact.signature) ? "" : this.contact.signature;
                    break;
            }
            spanBuilder.append(bottom);
            this.bottom.setText(spanBuilder);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_detail:
                    // Opens the contact as a list item of type "5", with event data naming the
                    // view it came from; does nothing if no contact has been bound.
                    if (contact != null) {
                        ListItem listItem = new ListItem();
                        listItem.targetKey = contact.id;
                        listItem.type = "5";
                        JSONObject _eventData = KasUtil.toJsonObject("_fromView", "7", "categoryname", "IM关注列表");
                        KasUtil.openListItem(context, listItem, _eventData);
                    }
                    break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
