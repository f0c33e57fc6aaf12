/*
 * A list dialog that builds one clickable row per entry of items, reports the tapped position to
 * an ItemClickListener and then dismisses itself. setItems must be called before the view is
 * created, and without items onCreateView returns no view.
 */
package tv.miroro.record.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.miroro.record.R;

public class MiroroItemsDialog extends DialogFragment {

    private CharSequence[] items;
    private ItemClickListener itemListener;

    public void setItems(CharSequence[] items, ItemClickListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.csrec_miroro_items_dialog_layout, container, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.csrec_ll_items);
        // Returning null leaves the dialog without a content view.
        if (items == null) {
            return null;
        }
        final int count = items.length;
        for (int i = 0; i < count; ++i) {
            // Each pass inflates the merge layout straight into the container, so each item adds
            // all of that layout's children to it.
            inflater.inflate(R.layout.csrec_dialog_item_merge, layout, true);
        }
        int childCount = layout.getChildCount();
        if (childCount > 0) {
            // The last inflated child is removed before the rows are labelled.
            layout.removeViewAt(childCount - 1);
        }
        int itemIndex = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                // Each TextView gets its item index as its view ID, which the click listener
                // passes on as the position; with three items the rows get IDs 0, 1 and 2.
                textView.setId(itemIndex);
                textView.setText(items[itemIndex]);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onItemClick(v, v.getId());
                        }
                        // The dialog closes after every item click, allowing state loss so the
                        // dismiss still goes through after the host has saved its state.
                        dismissAllowingStateLoss();
                    }
                });
                itemIndex++;
            }
        }
        return view;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
