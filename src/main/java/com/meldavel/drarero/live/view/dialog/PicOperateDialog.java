/*
 * Small dialog with a single action: it saves the image at picUrl into AppConstants.DOWNLOAD_DIR
 * through ImageLoader and reports the outcome with a toast. The URL comes from the arguments set
 * by newInstance. The click handler is wired in createContentView, which is why initViews is
 * empty.
 */
package com.meldavel.drarero.live.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.ImageLoader;

public class PicOperateDialog extends BaseDialog {
    private String picUrl;

    public static PicOperateDialog newInstance(String url) {
        PicOperateDialog dialog = new PicOperateDialog();
        Bundle args = new Bundle();
        args.putString("picUrl", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void initViews(View rootView) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the "picUrl" key written in newInstance.
        picUrl = getArguments().getString("picUrl");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_pic_operation, container, false);
        root.findViewById(R.id.tv_operate_01).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The dialog closes as soon as the action is tapped. The outcome toasts use the
                // application context, and the success message includes the saved path.
                dismiss();
                // A null or empty URL skips the save and shows the same failure toast as a failed
                // save.
                if(!StringUtils.isEmpty(picUrl)){
                    ImageLoader.saveImage(picUrl, AppConstants.DOWNLOAD_DIR, new ImageLoader.OnSaveListener() {
                        @Override
                        public void onSaveResult(boolean result, String desPath) {
                            if (result) {
                                ToastUtils.showShort(KasConfigManager.application,context.getString(R.string.str_img_already_download,desPath));
                            } else {
                                ToastUtils.showShort(KasConfigManager.application,R.string.str_download_fail);
                            }
                        }
                    });
                }else{
                    ToastUtils.showShort(KasConfigManager.application,R.string.str_download_fail);
                }
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is the screen width minus 40dp on each side. For example, a 1080px-wide screen at
        // density 3 gives 1080 - 120 * 2 = 840px.
        int resultWidth = ScreenUtils.getScreenSize((Context) getActivity()).x - ScreenUtils.dpToPx(this.context, 40.0F) * 2;
        setSize(resultWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
