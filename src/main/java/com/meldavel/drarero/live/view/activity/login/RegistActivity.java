/*
 * Runs a sign-up flow as three fragment steps in one container: phone verification, password, then
 * profile completion. initViews shows the agreement text with a tappable link and puts the
 * verification step on the back stack. showSetPwdStep and showCompleteInfoStep are public entry
 * points that advance the flow, and each pushes a back-stack entry. handleBack decides, per
 * current fragment, whether back finishes, pops one step or asks first in a dialog. The public
 * phoneNumber, password and verifyCode fields are not set in this class.
 */
package com.meldavel.drarero.live.view.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.fragment.login.CompleteInfoFragment;
import com.meldavel.drarero.live.view.fragment.login.SetPwdFragment;
import com.meldavel.drarero.live.view.fragment.login.VerifyPhoneNumFragment;

import tv.miroro.zues.widget.span.ClickableTextSpan;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * 注册页面
 */
public class RegistActivity extends BaseActivity {

    public String phoneNumber ;
    public String password ;
    public String verifyCode ;
    private VerifyPhoneNumFragment verifyPhoneFragment;
    private  SetPwdFragment setPwdFragment;
    private CompleteInfoFragment completeInfoFragment;
    /**
     * Each show method overwrites this with a fresh transaction, since a transaction can be
     * committed only once.
     */
    private FragmentTransaction transaction;


    @Override
    public void initData() {
        setContentView(R.layout.activity_regist);
        // Keeps the keyboard hidden when the screen opens, and pans the window rather than
        // resizing it when the keyboard shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void initViews() {
        TextView agreementText = (TextView) findViewById(R.id.tv_agreement);
        SpanBuilder spanBuilder = new SpanBuilder();
        spanBuilder.appendWithSpan(context.getResources().getString(R.string.regist_agree), new ForegroundColorSpan(context.getResources().getColor(R.color.first_black)));
        // start is taken after the plain prefix is appended, so the link span covers exactly the
        // agreement text, from start to the end of the builder.
        int start = spanBuilder.length();
        String agreementStr = context.getResources().getString(R.string.login_agreement);
        spanBuilder.append(agreementStr);
        ClickableTextSpan.Options config = new ClickableTextSpan.Options(agreementStr, context.getResources().getColor(R.color.kas_blue_facebook_n), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = HttpManager.getPageUrl(HttpManager.USER_AGREEMENT_PAGE);
                ActivityNavigator.openH5(context, url, context.getResources().getString(R.string.login_agreement));
            }
        });
        // Tapping the link opens the user agreement page as an H5 screen, titled with the same
        // agreement text.
        ClickableTextSpan linkSpan = new ClickableTextSpan(context, config);
        spanBuilder.setSpan(linkSpan, start, spanBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The link movement method makes the clickable span respond to touches. Without it, the
        // text would not react to taps.
        agreementText.setMovementMethod(LinkTouchMovementMethod.getInstance());
        agreementText.setFocusable(false);
        agreementText.setText(spanBuilder);

        transaction = getSupportFragmentManager().beginTransaction();
        verifyPhoneFragment = new VerifyPhoneNumFragment();

        // The "type" extra, default 1, is passed on unchanged to the verification fragment.
        int type = getIntent().getIntExtra("type", 1);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        verifyPhoneFragment.setArguments(bundle);
        KasUtil.setTransitionAnim(transaction, true);
        transaction.replace(R.id.content, verifyPhoneFragment, "VerifyPhoneNumFragment");
        // The first step is on the back stack too. Back never pops it, because onKeyDown sends
        // every back press to handleBack.
        transaction.addToBackStack("VerifyPhoneNumFragment");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed here. handleBack alone decides whether to step back, ask
        // first or finish.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleBack(){
        getSupportFragmentManager().getBackStackEntryCount();
        Fragment fragment =  getSupportFragmentManager().findFragmentById(R.id.content);
        // Branches on the fragment now in the container. On the verification step, while
        // isCounting is true, a dialog asks first and only its confirm button finishes. Otherwise
        // back finishes at once.
        if(fragment instanceof VerifyPhoneNumFragment){
            if(verifyPhoneFragment.isCounting){
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 8);
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                })
                        .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setCancelText(getString(R.string.regist_unback))
                        .setConfirmText(getString(R.string.wait_text))
                        .setTitleText(getString(R.string.info_title))
                        .setContentText(getString(R.string.verify_code_dealy_1)+"\n"+getString(R.string.verify_code_dealy_2));
                // The dialog is shown only if the activity is not already finishing, so it is
                // never put on a closing window.
                if(!fragment.getActivity().isFinishing()) {
                    sweetAlertDialog.show();
                }
            }else{
                finish();
            }
        }else if(fragment instanceof CompleteInfoFragment){
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 8);
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    getSupportFragmentManager().popBackStackImmediate();
                }
            })
                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelText(getString(R.string.regist_unback))
                    .setConfirmText(getString(R.string.alert_dialog_cancel))
                    .setContentText(getString(R.string.complete_regist_success_1)+"\n"+getString(R.string.complete_regist_success_2));
            if(!fragment.getActivity().isFinishing()) {
                sweetAlertDialog.show();
            }

        }else if(fragment instanceof SetPwdFragment){
           getSupportFragmentManager().popBackStackImmediate();
        }else{
            finish();
        }
    }

    /**
     * Replaces the current step with a new SetPwdFragment and records it on the back stack, so a
     * pop from handleBack shows the verification step again.
     */
    public void showSetPwdStep(){
        transaction = getSupportFragmentManager().beginTransaction();
        setPwdFragment = new SetPwdFragment();
        KasUtil.setTransitionAnim(transaction,true);
        transaction.replace(R.id.content,setPwdFragment,"SetPwdFragment");
        transaction.addToBackStack("SetPwdFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same pattern for the profile step, with type 1 in its arguments. Its back-stack entry lets
     * the confirm button in handleBack pop back to the password step.
     */
    public void showCompleteInfoStep(){
        transaction = getSupportFragmentManager().beginTransaction();
        completeInfoFragment = new CompleteInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        completeInfoFragment.setArguments(bundle);
        KasUtil.setTransitionAnim(transaction,true);
        transaction.replace(R.id.content,completeInfoFragment,"CompleteInfoFragment");
        transaction.addToBackStack("CompleteInfoFragment");
        transaction.commitAllowingStateLoss();
    }
}
