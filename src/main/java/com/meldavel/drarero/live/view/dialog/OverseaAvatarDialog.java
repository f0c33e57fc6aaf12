/*
 * Bottom sheet that lets the user take or pick a photo for an avatar through GalleryFinal, crops
 * it square, and hands the chosen file back as a Uri. initViews builds one GalleryConfig and wires
 * up the camera, album and cancel rows. Both pickers report to the same photoCallback. On success
 * it forwards the first result to the AvatarPickListener set through setOnDismissListener; on
 * failure it shows the error message as a toast.
 */
package com.meldavel.drarero.live.view.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.utils.ScreenUtils;

import java.util.List;

import tv.miroro.zues.ThrottledClickListener;
import tv.galleryfinal.GalleryConfig;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.model.PhotoInfo;

public class OverseaAvatarDialog extends BaseDialog {
    /**
     * These are the request codes passed to GalleryFinal. photoCallback never inspects
     * requestCode, so camera and album results are handled identically.
     */
    private final int requestCamera = 1000;
    private final int requestAlbum = 1001;
    /**
     * Passed to the config builder twice; the whole GalleryConfig is shared by the camera and
     * album entries.
     */
    private static final int CROP_SIZE = 400;

    private GalleryFinal.GalleryCallback photoCallback = new GalleryFinal.GalleryCallback() {
        @Override
        public void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null result list is ignored without feedback; otherwise only the first photo is
            // used, and its path is turned into a file URI.
            if (resultList != null) {
                Uri file= Uri.parse("file:///" + resultList.get(0).getPhotoPath());
                callback.onAvatarPicked(file);
            }
        }

        @Override
        public void onHandlerFailure(int requestCode, String errorMsg) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    public interface AvatarPickListener {
        void onAvatarPicked(Uri uri);
    }

    private AvatarPickListener callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned here, before onStart reads it for the dp conversion.
        this.context = getActivity();
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Unlike the centered dialogs, this sheet closes on an outside touch. Its window is
        // anchored to the bottom and uses the share dialog animation.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.share_dialog_animation);
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_choose_adv_photo, container, false);
    }

    @Override
    public void initViews(View rootView) {
        // Built once per initViews and captured by both click handlers, so camera and album use
        // the same crop, rotate, edit and preview settings.
        final GalleryConfig config = new GalleryConfig.GalleryConfigBuilder()
                .setEnableRotate(true)
                .setEnableEdit(true)
                .setCropHeight(CROP_SIZE)
                .setCropWidth(CROP_SIZE)
                .setEnablePreview(true)
                .build();
        rootView.findViewById(R.id.take_photo).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                GalleryFinal.openCamera(requestCamera, config, photoCallback);
            }
        });

        rootView.findViewById(R.id.photo_album).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                GalleryFinal.openGallery(requestAlbum, config, photoCallback);
            }
        });

        // Cancel only dismisses; no listener is called.
        rootView.findViewById(R.id.photo_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixed width of 355dp converted to pixels; the height follows the content.
        setSize(ScreenUtils.dpToPx(context, 355.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stores the listener that receives the picked photo's Uri.
     */
    public void setOnDismissListener(AvatarPickListener callback) {
        this.callback = callback;
    }
}
