/*
 * Launch screen that shows an agreement banner and checks permissions before opening
 * RecordActivity. The stored "key_show_agree" flag stays true until the user agrees. While it is
 * true, onResume shows the banner with linked terms and sets SWRecordService.recordDisabled, which
 * keeps startRecordIfAgreed from doing anything. Agreeing clears both, then opens RecordActivity
 * at once if checkPermissions passes, or waits for the permission result with code 1355. Declining
 * finishes the screen.
 */
package com.torbelio.voice.mobile.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mackie.onyxgo.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.common.utils.PermissionUtils;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.solvifen.alaya.receiver.CallStateManager;
import com.solvifen.util.SpUtils;
import com.solvifen.service.SWRecordService;

import java.util.Locale;

/**
 * 启动页
 */
public class ActStartPage extends BaseActivity implements View.OnClickListener {
    // 底部同意隐私和用户条款View
    private View ll_layout;
    private TextView tv_layout_tv;

    private View placeholder;
    private final static int REQUEST_CODE = 1000;
    // Set while the permission request is shown, so onResume neither asks again nor starts the
    // record screen a second time; the result starts it.
    private boolean permissionsAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start_page);
        initData();
    }

    @Override
    public void initData() {

        // 初始化底部同意隐私和用户条款View
        ll_layout = findViewById(R.id.ll_agreement);
        ll_layout.setOnTouchListener((v, event) -> {
            // 返回true，阻止向下传递触摸事件
            return true;
        });
        tv_layout_tv = findViewById(R.id.tv_agreement);
        findViewById(R.id.tv_agreement_agree).setOnClickListener(this);
        findViewById(R.id.tv_agreement_not_agree).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement_agree:
                ll_layout.setVisibility(View.GONE);
                // Cleared before startRecordIfAgreed, which returns early while it is set.
                SWRecordService.recordDisabled = false;
                // Saved as false so that later onResume calls skip the banner.
                SpUtils.putBoolean("key_show_agree", false);
                startRecordIfAgreed();
                break;
            case R.id.tv_agreement_not_agree:
                finish();
                break;
        }
    }


    /**
     * 同意协议后打开录音界面
     */
    private void startRecordIfAgreed() {
        // While recording is disabled, nothing happens here and permissions are not checked.
        if (!SWRecordService.recordDisabled) {
            //是否申请了全部权限
            if (checkPermissions(baseActivity)) {
                startRecordActivity();
            } else {
                permissionsAsked = true;
            }
        }
    }

    private void startRecordActivity() {
        startActivity(new Intent(baseActivity, RecordActivity.class));
        exitActivity();
    }

    /**
     * The span offsets are chosen by a substring match on the locale string. zh_CN and ja_JP each
     * have their own set, zh_TW and zh_HK share one, and every other locale uses the last set. The
     * first span covers the user agreement and the second covers the privacy page. Each is applied
     * only when the text length reaches its end offset. Example: with the last set, a
     * 480-character text is below 483, so no spans are added.
     */
    private SpannableString getTipsSpannableString() {
        int sIndex, eIndex, sIndex2, eIndex2;
        if (Locale.getDefault().toString().contains("zh_CN")){
            sIndex = 115;
            eIndex = 121;
            sIndex2 = 122;
            eIndex2 = 128;
        } else if (Locale.getDefault().toString().contains("ja_JP")){
            sIndex = 196;
            eIndex = 204;
            sIndex2 = 205;
            eIndex2 = 215;
        } else if (Locale.getDefault().toString().contains("zh_TW") || Locale.getDefault().toString().contains("zh_HK")){
            sIndex = 113;
            eIndex = 119;
            sIndex2 = 120;
            eIndex2 = 126;
        } else {
            sIndex = 464;
            eIndex = 483;
            sIndex2 = 488;
            eIndex2 = 504;
        }
        SpannableString ss = new SpannableString(getString(R.string.str_agreement_tip));
        if (ss.length() >= sIndex && ss.length() >= eIndex) {
            // 添加下划线
            ss.setSpan(new UnderlineSpan(), sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 添加点击事件
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 点击事件操作
                    ViewUtils.openCommentWeb(baseActivity);

                }
            }, sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 添加颜色
            ss.setSpan(new ForegroundColorSpan(getColor(R.color.color_font_blue)), sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span is tried only after the first has been applied.
            if (ss.length() >= sIndex2 && ss.length() >= eIndex2) {
                // 添加下划线
                ss.setSpan(new UnderlineSpan(), sIndex2, eIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 添加点击事件
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // 点击事件操作
                        startActivity(new Intent(baseActivity, ActPrivacyActivity.class));

                    }
                }, sIndex2, eIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 添加颜色
                ss.setSpan(new ForegroundColorSpan(getColor(R.color.color_font_blue)), sIndex2, eIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1355 is handled. Other results go to super alone.
        if (requestCode == 1355) {
            // SWRecordService listens to calls from its start only when phone state was held then.
            if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) CallStateManager.getInstance().startListening(getApplicationContext());
            // The record screen opens whatever the grant results were.
            startRecordActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to true, so the banner shows on first launch until agreement is saved.
        if (SpUtils.getBoolean("key_show_agree", true)) {
            // Set before the call below, so nothing starts while the banner is shown.
            SWRecordService.recordDisabled = true;
            ll_layout.setVisibility(View.VISIBLE);
            if (tv_layout_tv != null) {
                tv_layout_tv.setText(getTipsSpannableString());
                // 处理点击事件并启动超链接
                tv_layout_tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // Once a permission request is pending, resuming does not call startRecordIfAgreed again.
        if (!permissionsAsked) {
            startRecordIfAgreed();
        }
    }
}
