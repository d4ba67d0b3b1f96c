/*
 * Shows the overseas user agreement screen, lets the user open the terms, privacy and optional
 * rules pages, and records acceptance or refusal through the user agreement service. onCreate
 * picks a portrait or landscape layout, then initData resolves the orientation and document URLs
 * before initViews builds the linked text from them, so that order matters. The screen has two
 * states inside one layout: the content view with cancel and confirm buttons, and a second
 * confirmation view reached by cancel or the back key. The clickProtocol flag is set by both the
 * accept and refuse paths and tells onDestroy whether to send its broadcast.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.NoLineClickableSpan;
import com.galnotra.sdk.compliance.useragreement.UserAgreement;
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory;
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus;

/**
 * Implements OnClickListener itself so that one onClick dispatches every button by comparing view
 * references.
 */
public class ProtocolV2Activity extends ProtocolBaseActivity implements View.OnClickListener {

    /**
     * Fallbacks used by initData when the agreement service gives a null or empty term or privacy
     * URL; the rules URL has no fallback.
     */
    private static final String DEFALUTPRIVATEURL = "https://www.studio.example/privacy";
    private static final String DEFALUTTERMSURL = "https://www.studio.example/termofservice";

    private static final String TAG = "ProtocolV2Activity";

    /**
     * Only group 2 (cancel plus confirm) is shown; initViews hides group 1.
     */
    private LinearLayout llGroup1_ok;
    private LinearLayout llGroup2_comfirm;

    private Button mProtocolOk;
    private Button mProtocolCancle;
    private Button mProtocolConfirm;
    private LinearLayout llGroupContentShow;
    private LinearLayout llGroupContentConfirm;
    private TextView mTvContent;
    private Button btnConfirmNoAgree;
    private Button btnConfirmBack;
    private RelativeLayout rlPrivacyView;

    private boolean hideLogo = false;

    private  boolean isShowFarLight = false;

    /**
     * Orientation code handed to initWebView: 1 for portrait, 0 for landscape, -1 when unknown or
     * when reading it threw.
     */
    private int mOri;
    /**
     * True once the user accepted or refused; it stops onDestroy from sending its broadcast.
     */
    private boolean clickProtocol = false;

    private String protocolTermUrl;
    private String protocolPolicyUrl;
    /**
     * Null or empty means no rules link is appended and the shorter tips string is used.
     */
    private String protocolManagerRules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout choice relies on isLandScape from the base class; both layouts must define every
        // view id that initViews looks up.
        if (!isLandScape()) {
            setContentView(R.layout.lilith_sdk_abroad_activity_protocol_v2);
        } else {
            setContentView(R.layout.lilith_sdk_abroad_activity_protocol_v2_land);
        }
        // initData must run first, because initViews reads the URLs and protocolManagerRules that
        // it fills.
        initData();
        initViews();
    }

    private void initData() {

        hideLogo = DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_INFO_SDK_HIDE_LOGO);
        isShowFarLight = DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_INFO_SDK_FAR_LIGHT_LOGO);

        Configuration conf = getResources().getConfiguration();
        try {
            // A -1 from BaseActivity triggers the configuration fallback; any other value is kept
            // as is.
            mOri = BaseActivity.getOrientation();
            // An undefined or square configuration matches neither branch, so mOri stays -1.
            if (mOri == -1) {
                // Fall back to the current configuration: portrait -> 1, landscape -> 0
                if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mOri = 1;
                } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mOri = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the orientation lookup throws, -1 is passed on to initWebView.
            mOri = -1;
        }
        // A null agreement leaves all three URLs null, so term and policy fall back to the
        // defaults below and the rules link is dropped.
        UserAgreement userAgreement = UserAgreementServiceFactory.getInstance().getUserAgreement();
        if (userAgreement != null) {
            protocolTermUrl = userAgreement.getTermUrl();
            protocolPolicyUrl = userAgreement.getPrivacyUrl();
            protocolManagerRules = userAgreement.getUserRuleUrl();
        } else {
            LLog.e(TAG, "userAgreement is null");
        }

        // Only emptiness is tested; a non-empty URL is kept unchanged.
        if (TextUtils.isEmpty(protocolTermUrl) ) {
            LLog.w("ProtocolV2", " config custom url ,protocolTermUrl -->" +protocolTermUrl+ " cant matches REGEXSTR ," +
                    "can use dealutUrl ,defalutTermsUrl-->"+DEFALUTTERMSURL);
            protocolTermUrl = DEFALUTTERMSURL;
        }

        if (TextUtils.isEmpty(protocolPolicyUrl) ) {
            LLog.w("ProtocolV2", " config custom url ,protocolPolicyUrl -->" +protocolPolicyUrl+ " cant matches REGEXSTR ," +
                    "can use dealutUrl ,defalutPrivateUrl-->"+DEFALUTPRIVATEURL);
            protocolPolicyUrl = DEFALUTPRIVATEURL;
        }

        // Prepares the web view with the resolved orientation; the link spans later open their
        // pages in it through showWebView.
        initWebView(this, mOri);
    }

    private void initViews() {
        llGroupContentShow = (LinearLayout) findViewById(R.id.ll_abroad_protocol_content_show);
        llGroupContentConfirm = (LinearLayout) findViewById(R.id.ll_abroad_protocol_content_confirm);
        llGroup1_ok = (LinearLayout) findViewById(R.id.ll_abroad_protocol_btn_group1);
        llGroup2_comfirm = (LinearLayout) findViewById(R.id.ll_abroad_protocol_btn_group2);
        mProtocolOk = (Button) findViewById(R.id.btn_abroad_protocol_g1_confirm);
        mProtocolCancle = (Button) findViewById(R.id.btn_abroad_protocol_g2_cancel);
        mProtocolConfirm = (Button) findViewById(R.id.btn_abroad_protocol_g2_confirm);
        mTvContent = (TextView) findViewById(R.id.tv_abroad_protocol_content);
        btnConfirmNoAgree = (Button) findViewById(R.id.btn_protocol_confirm_noagree);
        btnConfirmBack = (Button) findViewById(R.id.btn_protocol_confrim_back);
        rlPrivacyView = (RelativeLayout) findViewById(R.id.rl_privacy_view);

        // Start in the content state; showSecConfirmView swaps these two groups.
        llGroupContentShow.setVisibility(View.VISIBLE);
        llGroupContentConfirm.setVisibility(View.GONE);

        boolean hasManagerRule = true;
        if (TextUtils.isEmpty(protocolManagerRules)) {
            hasManagerRule = false;
        }

        // With a rules URL the text reads tips, terms, space, policy, space, rules; without one
        // the other tips string is used and the rules link is not appended.
        String content_ori = getString(hasManagerRule?R.string.lilith_sdk_abroad_protocol_ori_tips:R.string.lilith_sdk_abroad_protocol_tips);
        String content_gdrp1 = getResources().getString(R.string.lilith_sdk_abroad_protocol_terms);
        String content_gdrp2 = getResources().getString(R.string.lilith_sdk_abroad_protocol_policy);
        String content_rule = getResources().getString(R.string.lilith_sdk_abroad_protocol_manage_rule);

        mTvContent.setText(content_ori);
        // Each link gets its own color span instance, since one span object placed twice in the
        // same text keeps only its last range.
        ForegroundColorSpan myColorSpan1 = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        ForegroundColorSpan myColorSpan2 = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        ForegroundColorSpan myColorSpan3 = new ForegroundColorSpan(Color.parseColor("#007AFF"));

        SpannableString applyTerm = new SpannableString(content_gdrp1);
        // Each clickable span covers its whole string, from 0 to its length, and opens its URL by
        // calling showWebView with an empty second argument.
        applyTerm.setSpan(new NoLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                LLog.d(TAG, "protocolTermUrl==" + protocolTermUrl);
                showWebView(protocolTermUrl,"");
            }
        }, 0, applyTerm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        applyTerm.setSpan(myColorSpan1, 0, applyTerm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicy = new SpannableString(content_gdrp2);
        privacyPolicy.setSpan(new NoLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                LLog.d(TAG, "protocolPolicyUrl==" + protocolPolicyUrl);
                showWebView(protocolPolicyUrl,"");
            }
        }, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(myColorSpan2, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString rule = new SpannableString(content_rule);
        rule.setSpan(new NoLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                LLog.d(TAG, "protocolManagerRules==" + protocolManagerRules);
                showWebView(protocolManagerRules,"");
            }
        }, 0, rule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rule.setSpan(myColorSpan3, 0, rule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvContent.append(applyTerm);
        mTvContent.append(" ");
        mTvContent.append(privacyPolicy);
        if (hasManagerRule) {
            mTvContent.append(" ");
            mTvContent.append(rule);
        }

        // The data rights block follows the links as plain text: a newline, the title, then six
        // content lines, each preceded by a newline.
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("\n");
        contentBuilder.append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_title));
        contentBuilder.append("\n");
        contentBuilder.append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content));
        contentBuilder.append("\n");
        contentBuilder.append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content1));
        contentBuilder.append("\n");
        contentBuilder.append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content2));
        contentBuilder.append("\n");
        contentBuilder.append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content3));
        contentBuilder.append("\n");
        contentBuilder.append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content4));
        contentBuilder.append("\n");
        contentBuilder.append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content5));
        contentBuilder.append("\n");
        contentBuilder.append(getResources().getString(R.string.lilith_sdk_abroad_protocol_data_rights_content6));
        mTvContent.append(contentBuilder);

        // Without LinkMovementMethod the clickable spans would be drawn but would not receive
        // taps.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolOk.setOnClickListener(this);
        mProtocolCancle.setOnClickListener(this);
        mProtocolConfirm.setOnClickListener(this);
        btnConfirmBack.setOnClickListener(this);
        btnConfirmNoAgree.setOnClickListener(this);

        // Group 1 with the single OK button stays hidden, so the user is offered cancel or
        // confirm.
        llGroup1_ok.setVisibility(View.GONE);
        llGroup2_comfirm.setVisibility(View.VISIBLE);

        // #80696969 is alpha 0x80 (128 of 255, about half opaque) over dim gray, applied to both
        // the privacy container and the window content root.
        rlPrivacyView.setBackground(new ColorDrawable(Color.parseColor("#80696969")));
        this.findViewById(android.R.id.content).setBackground(new ColorDrawable(Color.parseColor("#80696969")));
    }


    @Override
    public void onClick(View v) {
        // mProtocolOk finishes without setting clickProtocol, so onDestroy still sends its
        // broadcast.
        if (v == mProtocolOk) {
            finish();
        } else if (v == mProtocolCancle) {
            showSecConfirmView();
        } else if (v == mProtocolConfirm || v == btnConfirmBack) {
            clickProtocol = true;
            UserAgreementServiceFactory.getInstance().setAgreementStatus(this, UserAgreementStatus.ACCEPTED);
            finish();
        } else if(v == btnConfirmNoAgree) {
            disAgreeProtocol();
        }
    }

    /**
     * Switches to the second confirmation state and reapplies the same translucent background.
     */
    private void showSecConfirmView () {
        llGroupContentConfirm.setVisibility(View.VISIBLE);
        llGroupContentShow.setVisibility(View.GONE);

        rlPrivacyView.setBackground(new ColorDrawable(Color.parseColor("#80696969")));
        this.findViewById(android.R.id.content).setBackground(new ColorDrawable(Color.parseColor("#80696969")));
    }


    /**
     * Left empty so the default finish never runs; the back key is handled in onKeyDown instead.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        // While the web view is visible, back goes to the base class. Otherwise the first back
        // from the content state opens the confirmation state, and a back there refuses the
        // agreement; the event is consumed in every case, including states that match neither
        // branch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(llWebView!=null && llWebView.getVisibility() == View.VISIBLE) {
               return super.onKeyDown(keyCode, keyEvent);
            }
            if (llGroupContentConfirm.getVisibility() == View.GONE && llGroupContentShow.getVisibility() == View.VISIBLE) {
                showSecConfirmView();
            } else if (llGroupContentConfirm.getVisibility() == View.VISIBLE && llGroupContentShow.getVisibility() == View.GONE) {
                disAgreeProtocol();
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Records NOT_ACCEPTED and sets clickProtocol first so onDestroy sends no broadcast, then
     * closes through finishAll rather than finish.
     */
    private void disAgreeProtocol() {
        clickProtocol = true;
        UserAgreementServiceFactory.getInstance().setAgreementStatus(ProtocolV2Activity.this, UserAgreementStatus.NOT_ACCEPTED);
        finishAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the required-action broadcast with type 56 when this activity is destroyed
        // before the user accepted or declined.
        if (!clickProtocol) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.putExtra("type", 56);
            sendBroadcast(intent);
        }
    }
}
