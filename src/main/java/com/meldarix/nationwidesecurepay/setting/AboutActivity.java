/*
 * Shows a fixed About screen with a title and version text, and gives two ways out. The back
 * button only finishes this screen. The close button asks for confirmation and, on 确定, shuts down
 * the whole application through mAppliaciton. One OnClick instance serves both buttons and tells
 * them apart by view id.
 */
package com.meldarix.nationwidesecurepay.setting;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.BaseActivity;
import com.torterio.easyrecharge.pe.R;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {

    private View mBack;
    private TextView mTitle;
    private TextView mVersionText;
    private Button mClose;

    @Override
    public void loadView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mVersionText = (TextView) findViewById(R.id.about_version);
        mClose = (Button) findViewById(R.id.about_close);
    }

    @Override
    public void init() {
        mTitle.setText("关于");
        // The version shown here is a literal. CheckUpdateActivity separately reports "2.0" as the
        // installed version when it asks the server, so the two values must be changed together.
        mVersionText.setText("版本号：v2.0");
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
        mClose.setOnClickListener(mOnClickListener);
    }

    @Override
    public void dealHandler(Message msg) {

    }

    private OnClick mOnClickListener;

    private class OnClick extends ZJOnClickListener {
        @Override
        public void onZJClick(View v) {
            int v_id = v.getId();
            switch (v_id) {
                case R.id.back:
                    finish();
                    break;
                case R.id.about_close:
                    // The first listener belongs to the 确定 button and shuts the application down.
                    // The second only closes the dialog and leaves this screen open.
                    DialogHelper.createHintDialog(AboutActivity.this, "提示", "您确定要退出系统吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mAppliaciton.shutdown();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
            }
        }
    }
}
