/*
 * Shows a text-only campaign taken entirely from the launching intent: title, formatted time, an
 * optional picture and a description, with back and share buttons. It sends no requests, and
 * dealHandler handles no messages. The only outgoing action is share, which passes the shareMsg
 * extra on to the main_share screen.
 */
package com.meldarix.nationwidesecurepay.active;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.ZJImageView;
import com.meldarix.zjcore.util.CommHelper;
import com.torterio.easyrecharge.pe.R;

public class TextActiveActivity extends NationwideBaseActivity {
    private TextView mTitle;
    private TextView mTime;
    private ZJImageView mPic;
    private TextView mDesc;
    private View mBack;
    private View mShare;

    private onClick mOnClickListener;
    private String mShareMsg;

    @Override
    public void dealHandler(Message msg) {
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mShare = findViewById(R.id.share);
        mTitle = (TextView) findViewById(R.id.active_text_title);
        mTime = (TextView) findViewById(R.id.active_text_time);
        mPic = (ZJImageView) findViewById(R.id.active_text_pic);
        mDesc = (TextView) findViewById(R.id.active_text_desc);
    }

    /**
     * Needs findViewsById to have run first, because it writes into the views found there. The
     * extras title, time, url, desc and shareMsg are read once here and never reloaded.
     */
    @Override
    public void init() {
        ((TextView) findViewById(R.id.title)).setText("活动详细");
        Bundle v_bundle = this.getIntent().getExtras();
        mTitle.setText(v_bundle.getString("title"));
        mTime.setText(NationwidesecurepayHelper.getTime(v_bundle
                .getString("time")));
        String v_picUrl = v_bundle.getString("url");
        // When CommHelper.checkNull reports the url extra as absent, the picture is set to GONE so
        // it takes no layout space. Otherwise the image is loaded from that URL.
        if (CommHelper.checkNull(v_picUrl)) {
            mPic.setVisibility(View.GONE);
        } else {
            mPic.setImageUrl(v_picUrl, R.drawable.comm_zhanwei_1);
        }
        mDesc.setText(v_bundle.getString("desc"));
        mShareMsg = v_bundle.getString("shareMsg");
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_acitive_text);
    }

    @Override
    public void setListeners() {
        mOnClickListener = new onClick();
        mBack.setOnClickListener(mOnClickListener);
        mShare.setOnClickListener(mOnClickListener);
    }

    /**
     * Passes mShareMsg exactly as init read it, under the same shareMsg key.
     */
    private void doShare() {
        Bundle v_bundle = new Bundle();
        v_bundle.putString("shareMsg", mShareMsg);
        sendMessage(SystemHandler.SYS_INTENT,
                new ActivityIntentInfo(TextActiveActivity.this,
                        "main_share", null, v_bundle,
                        ""));
    }

    /**
     * Back closes the screen and share opens the share screen. Clicks from any other view are
     * ignored.
     */
    private class onClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.share) {
                doShare();
            }

        }

    }

}
