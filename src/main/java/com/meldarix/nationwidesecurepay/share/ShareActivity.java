/*
 * Lists share targets as icons and, on a tap, sends one share text through the app package tied to
 * that icon. init fills the list from mItem and picks the text: the "shareMsg" launch extra when
 * one is present, otherwise one of two stored strings chosen by whether a customer id is held.
 * onItemClick maps the tapped position back through mItem to a drawable id and shares to the
 * matching package. When that package is not installed it shows a hint dialog, except the message
 * option, which falls back to shareBySMS.
 */
package com.meldarix.nationwidesecurepay.share;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.ShareUtil;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private View mBack;
	private TextView mTitle;
	private ListView mShareList;
	private OnClick mOnClickListener;
	
	/**
	 * This order is both the row order in the list and the lookup used by onItemClick, so a new
	 * target needs an entry here and a case in the switch below.
	 */
	private int mItem[] = {
			R.drawable.share_sina_web,
			R.drawable.share_qq_web,
			R.drawable.share_qq,
			R.drawable.share_weixing,
			R.drawable.share_sms};
	
	private boolean isShareClient;
	private String mShareMsg;
	
	/**
	 * Package names checked for installation before the text is handed to ShareUtil.
	 */
	private final String Package_share_qq="com.tencent.mobileqq";
	private final String Package_share_qqweibo="com.tencent.WBlog";
	private final String Package_share_sina="com.sina.weibo";
	private final String Package_share_weixin="com.tencent.mm";
	private final String Package_share_sm="com.android.mms";
	@Override
	public void loadView() {
		setContentView(R.layout.activity_share);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView)findViewById(R.id.title);
		mShareList = (ListView)findViewById(R.id.share_list);
	}

	@Override
	public void init() {
		mTitle.setText("分享到");
		mShareList.setAdapter(new ShareAdapter(ShareActivity.this, mItem));
		try {
			// With no extras, getExtras returns null and getString throws, so the catch branch
			// supplies the text; isShareClient records which branch ran.
			Bundle bundler = getIntent().getExtras();
			mShareMsg = bundler.getString("shareMsg");
			isShareClient = false;
		} catch (Exception e) {
			//捕捉异常打印错误
			e.printStackTrace();
			// An empty or missing customer id selects "g_shareClientInfo", otherwise
			// "g_shareClientInfo2" is used.
			if (CommHelper.checkNull(GlobalDataHelper.getInstance().getString("g_customerId"))) {//没有登录账号
				mShareMsg = GlobalDataHelper.getInstance().getString("g_shareClientInfo");
			}else{//登录后的账号
				mShareMsg = GlobalDataHelper.getInstance().getString("g_shareClientInfo2");
			}
			isShareClient = true;
		}
		
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mShareList.setOnItemClickListener(this);
	}

	@Override
	public void dealHandler(Message msg) {

	}
	
	private class OnClick extends ZJOnClickListener{

		@Override
		public void onZJClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		int id = parent.getId();
		String msg = mShareMsg;
		if (id == R.id.share_list) {
			// position indexes mItem directly, because ShareAdapter builds its rows from this same
			// array.
			int item = mItem[position];
			switch (item) {
			case R.drawable.share_sina_web:
				if (ShareUtil.checkAppIsInstall(this, Package_share_sina)) {
					ShareUtil.shareText(this, msg, Package_share_sina);
				}else if(ShareUtil.checkAppIsInstall(this, "com.sina.weibog3")){
					//检查是否安装了分版本的客户端
					ShareUtil.shareText(this, msg, "com.sina.weibog3");					
				}else{
					DialogHelper.showHintDialog(this, "提示", "检测到您未安装新浪微博客户端，如需分享，请到官网下载客户端！", null);
				}
				break;
			case R.drawable.share_qq_web:
				if (ShareUtil.checkAppIsInstall(this, Package_share_qqweibo)) {
					ShareUtil.shareText(this, msg, Package_share_qqweibo);
				}else{
					DialogHelper.showHintDialog(this, "提示", "检测到您未安装腾讯微博客户端，如需分享，请到官网下载客户端！", null);
				}
				break;
			case R.drawable.share_qq:
				if (ShareUtil.checkAppIsInstall(this, Package_share_qq)) {
					ShareUtil.shareText(this, msg, Package_share_qq);
				}else{
					DialogHelper.showHintDialog(this, "提示", "检测到您未安装QQ客户端，如需分享，请到官网下载客户端！", null);
				}
				break;
			case R.drawable.share_weixing:
				if (ShareUtil.checkAppIsInstall(this, Package_share_weixin)) {
					ShareUtil.shareText(this, msg, Package_share_weixin);
				}else{
					DialogHelper.showHintDialog(this, "提示", "检测到您未安装微信客户端，如需分享，请到官网下载客户端！", null);
				}
				break;
			case R.drawable.share_sms:
				//判断是否系统自带短信
				if (ShareUtil.checkAppIsInstall(this, Package_share_sm)) {
					ShareUtil.shareText(this, msg, Package_share_sm);
				}else{
					ShareUtil.shareBySMS(this, mShareMsg);
				}
				break;
			default:
				break;
			}
		}
	}
	
}
