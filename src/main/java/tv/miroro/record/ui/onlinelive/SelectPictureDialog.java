/*
 * Presents a three-item picture menu (take photo, pick picture, delete). A single internal click
 * listener routes taps to three optional callbacks supplied through setters. The callbacks can be
 * set before or after showing, since they are looked up on each tap. onResume sizes the dialog
 * window from the host activity's content width and its current orientation.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import tv.miroro.record.R;

public class SelectPictureDialog extends DialogFragment {
    public static final int MODE_ZERO =0;
    public static final int MODE_ONE =1;
    /**
     * Each callback stays null until its setter is called; tapping an item whose callback is null
     * does nothing.
     */
    private View.OnClickListener takePhotoListener = null;
    private View.OnClickListener pickPictureListener = null;
    private View.OnClickListener deleteListener = null;

    public SelectPictureDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        int screenWidth = 0;
        int screenHeight = 0;
        // Portrait takes 78% of the content view width and a height of 58% of that; landscape
        // swaps the factors. For a 1000 px content width, portrait gives 780×452 and landscape
        // 580×452, so both end at the same height for the same width.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            screenWidth = Math.round((float) (getActivity().findViewById(android.R.id.content).getMeasuredWidth() * 0.78));
            screenHeight = Math.round(screenWidth * 0.58f);
        } else {
            //横屏
            screenWidth = Math.round((float) (getActivity().findViewById(android.R.id.content).getMeasuredWidth() * 0.58));
            screenHeight = Math.round(screenWidth * 0.78f);
        }
        // Applied in onResume because the dialog window exists by then, and the size is recomputed
        // each time the dialog resumes.
        getDialog().getWindow().setLayout(screenWidth, screenHeight);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.csrec_select_dialog_layout, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //本页设置标题不可见
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The three items share one listener; itemClickListener is a field initializer, so it is
        // already set when this runs.
        view.findViewById(R.id.csrec_take_photo).setOnClickListener(itemClickListener);
        view.findViewById(R.id.csrec_pick_picture).setOnClickListener(itemClickListener);
        view.findViewById(R.id.csrec_delete_item).setOnClickListener(itemClickListener);
    }

    /**
     * Dispatches by view id. The dialog is not dismissed here, so closing it after a choice is
     * left to the callback.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.csrec_take_photo) {
                if(takePhotoListener != null)
                    takePhotoListener.onClick(v);
            } else if (v.getId() == R.id.csrec_pick_picture) {
                if(pickPictureListener != null)
                    pickPictureListener.onClick(v);
            } else if (v.getId() == R.id.csrec_delete_item) {
                if(deleteListener != null)
                    deleteListener.onClick(v);
            }
        }
    };

    public void setTakePhotoListener(View.OnClickListener listener) {
        this.takePhotoListener = listener;
    }

    public void setPickPictureListener(View.OnClickListener listener) {
        this.pickPictureListener = listener;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        this.deleteListener = listener;
    }
}
