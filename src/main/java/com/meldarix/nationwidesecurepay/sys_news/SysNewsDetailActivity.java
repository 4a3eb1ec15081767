/*
 * Shows one system message that the list screen stored in GlobalDataHelper under detailnews_data:
 * its title, formatted start time, optional picture and content. It reads the stored item once in
 * init and starts no request itself. When a message/bcxxckjl request that uses this screen as its
 * listener succeeds, it sets the g_refresh value that SysNewsActivity.onResume consumes to redraw
 * its list.
 */
package com.meldarix.nationwidesecurepay.sys_news;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.net.ZJImageView;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 系统消息详情界面
 */

public class SysNewsDetailActivity extends BaseActivity implements View.OnClickListener,ZJHttpListner{
	
    private View mBack;
	private TextView mTitle;
	private TextView mName;
	private TextView mDate;
	private ZJImageView mPicture;
	private TextView mNews;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_sys_news_detail);
	}

	@Override
	public void findViewsById() {
        mBack = findViewById(R.id.back);
        mTitle = (TextView)findViewById(R.id.title);
        mName = (TextView)findViewById(R.id.sys_news_detail_title);
        mDate = (TextView)findViewById(R.id.sys_news_detail_date);
        mPicture = (ZJImageView)findViewById(R.id.sys_news_detail_picture);
        mNews = (TextView)findViewById(R.id.sys_news_detail_content);
	}

	@Override
	public void init() {
		mTitle.setText("消息详情");
		// Starts as an empty object, so a failed cast still leaves an object to read fields from.
		JSONObject v_data = new JSONObject();
		try {
			v_data = (JSONObject) GlobalDataHelper.getInstance().get("detailnews_data");
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("商户消息传值异常：" + e.getMessage());
		}
        mName.setText(v_data.optString("messageTitle"));
        mDate.setText(NationwidesecurepayHelper.getTime(v_data.optString("startTime")));
        String v_Img = v_data.optString("url");
        // Without a url the picture view is set to GONE and takes no space in the layout.
        if("".equals(v_Img) || v_Img == null || v_Img.length() == 0){
            mPicture.setVisibility(View.GONE);
        }else{
            // The picture is loaded from the item's url through ZJImageView, with a drawable
            // passed for it to use alongside.
            mPicture.setImageUrl(v_data.optString("url"), R.drawable.comm_zhanwei_1);
        }
        mNews.setText(v_data.optString("messageContent"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setListeners() {
        mBack.setOnClickListener(this);
	}

	@Override
	public void dealHandler(Message msg) {
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			finish();
		}
	}

	@Override
	public void onZJSuccess(String url, String retCode, JSONArray data,	Map<String, List<String>> headers, int total) {
		// Only the read-status URL is acted on; the flag tells the list screen to redraw when it
		// resumes.
		if(url.endsWith("message/bcxxckjl")){
			GlobalDataHelper.getInstance().put("g_refresh","refresh_news");
		}
	}

	/**
	 * Failures of requests made with this listener are ignored.
	 */
	@Override
	public void onZJFailure(String url, Throwable e, String errorResponse) {
	}

	@Override
	public void onZJFailure(String url, String retCode, String message) {
	}
	
}
