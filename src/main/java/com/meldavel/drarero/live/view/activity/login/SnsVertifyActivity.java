/*
 * Runs a phone-verification and profile-completion flow whose first step depends on the "type"
 * intent extra. Type 2 starts with verification, and 3 goes straight to profile completion. Type
 * 1, the default, starts verification in a mode where leaving it moves on to profile completion
 * instead of finishing. Steps replace each other in one container without a back stack, and a jump
 * link in the header skips to the profile step. handleBack decides, per current fragment, whether
 * back finishes, advances or asks first in a dialog.
 */
package com.meldavel.drarero.live.view.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.login.CompleteInfoFragment;
import com.meldavel.drarero.live.view.fragment.login.VerifyPhoneNumFragment;

import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class SnsVertifyActivity extends BaseActivity {
    private VerifyPhoneNumFragment verifyPhoneFragment;
    private  CompleteInfoFragment completeInfoFragment;
    private FragmentTransaction transaction;
    /**
     * Start empty rather than null, so readers get a string before any step sets them.
     */
    public String phoneNumber = "";
    public String verifyCode = "";
    private static  int TYPE_PHONE_VERIFY = 2;
    private static  int TYPE_COMPLETE_INFO = 3;
    private static  int TYPE_SKIP = 1;
    private int type;
    private TextView jumpText;
    private RelativeLayout headJumpLayout;


    @Override
    public void initData() {
        setContentView(R.layout.activity_sns_vertify);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Read once here so initViews and handleBack see the same value. An absent extra means
        // TYPE_SKIP.
        type =  getIntent().getIntExtra("type",TYPE_SKIP);
        initJumpView();
    }

    private void initJumpView() {
        jumpText = (TextView)findViewById(R.id.tv_jump);
        headJumpLayout = (RelativeLayout)findViewById(R.id.rl_head_jump);
        jumpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJumpClick();
            }
        });
    }

    /**
     * The jump link moves to the profile step, which also hides the jump header.
     */
    private void onJumpClick(){
        showCompleteInfoStep();
    }

    @Override
    public void initViews() {
        // The verification fragment gets type 0 in the verify flow and 3 in the skip flow. Any
        // other extra value shows no step.
        if(type == TYPE_PHONE_VERIFY){
            headJumpLayout.setVisibility(View.VISIBLE);
            showVerifyPhoneStep(0);
        }else if(type == TYPE_COMPLETE_INFO){
            headJumpLayout.setVisibility(View.GONE);
            showCompleteInfoStep();
        }else if(type == TYPE_SKIP){
            showVerifyPhoneStep(3);
        }
    }

    /**
     * Neither show method uses addToBackStack, so back never pops a step and handleBack chooses
     * the next screen itself. This method also shows the jump header.
     */
    public void showVerifyPhoneStep(int type){
        headJumpLayout.setVisibility(View.VISIBLE);
        transaction = getSupportFragmentManager().beginTransaction();
        verifyPhoneFragment = new VerifyPhoneNumFragment();
        Bundle bundlePhone = new Bundle();
        bundlePhone.putInt("type", type);
        verifyPhoneFragment.setArguments(bundlePhone);

        KasUtil.setTransitionAnim(transaction,true);
        transaction.replace(R.id.content,verifyPhoneFragment,"VerifyPhoneNumFragment");
        transaction.commitAllowingStateLoss();
    }

    public void showCompleteInfoStep(){
        // Hiding the header here keeps it out of view on the profile step.
        headJumpLayout.setVisibility(View.GONE);
        transaction = getSupportFragmentManager().beginTransaction();
        completeInfoFragment = new CompleteInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        completeInfoFragment.setArguments(bundle);
        KasUtil.setTransitionAnim(transaction,true);
            transaction.replace(R.id.content,completeInfoFragment,"CompleteInfoFragment");
        transaction.commitAllowingStateLoss();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleBack(){
        Fragment fragment =  getSupportFragmentManager().findFragmentById(R.id.content);
        if(fragment instanceof VerifyPhoneNumFragment){
            // Reads isCounting from the fragment created by the latest showVerifyPhoneStep call.
            if(verifyPhoneFragment.isCounting) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 0);
                // While the code countdown runs, the confirm button leaves the step: in the skip
                // flow it moves to the profile step, otherwise it finishes. Cancel keeps the user
                // waiting.
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        if(type == TYPE_SKIP){
                            showCompleteInfoStep();
                        }else {
                            finish();
                        }
                    }
                })
                        .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setCancelText(getString(R.string.sure_getcodeing_jump))
                        .setConfirmText(getString(R.string.wait_text))
                        .setTitleText(getString(R.string.info_title))
                        .setContentText(getString(R.string.verify_code_dealy_1)+"\n"+getString(R.string.verify_code_dealy_3));
                if(!fragment.getActivity().isFinishing()) {
                    sweetAlertDialog.show();
                }

            }else{
                // With no countdown running, the same choice is made without asking.
                if(type == TYPE_SKIP){
                    showCompleteInfoStep();
                }else{
                    finish();
                }
            }
        }else if(fragment instanceof CompleteInfoFragment){
            // Both buttons on this dialog only dismiss it, so back never leaves the profile step.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 0);
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            })
                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelText(getString(R.string.sure_exit))
                    .setConfirmText(getString(R.string.alert_dialog_cancel))
                    .setTitleText(getString(R.string.info_title))
                    .setContentText(getString(R.string.complete_regist_success_3)+"\n"+getString(R.string.complete_regist_success_4));
            if(!fragment.getActivity().isFinishing()) {
                sweetAlertDialog.show();
            }

        }else{
            finish();
        }

    }



}
