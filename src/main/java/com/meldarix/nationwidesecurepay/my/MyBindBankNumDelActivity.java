/*
 * Shows one signed bank card with the phone numbers bound to it and lets the user tick rows to
 * unbind them on the server or move them to another card. Rows come from the global
 * t_mybindbanknum_data entry, which init removes, and the selection lives in
 * MyBindBankNumDelAdapter. The unbind request is sent from dealHandler after a confirmation
 * dialog, and its success prunes the selected rows. onResume checks the g_refresh flag and, when
 * it is set, prunes the selected rows the same way; either path closes the screen once no rows
 * remain.
 */
package com.meldarix.nationwidesecurepay.my;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 
 *签约银行卡设置（更换银行卡，签约手机号）
 */
public class MyBindBankNumDelActivity extends NationwideBaseActivity implements ZJHttpListner {

	//按钮
	private View mBack;
	private View mDel;//签约手机号删除的button
	private View mChangeBankNum;
	//数据
	private JSONArray mData;
	private String mBindBankNumStr;//银行卡号
	//list
	private ListView mListView;
	private MyBindBankNumDelAdapter mAdapter;
	private TextView mBankNum;
	
	
	/**
	 * Message ids checked in dealHandler: showMsg displays msg.obj, delPhone sends the unbind
	 * request, and dealDelPhone handles its success.
	 */
	private final int mHandler_showMsg=0xf10348;
	private final int mHandler_delPhone=0xf10349;//删除手机号
	private final int mHandler_dealDelPhone=0xf1034a;

	
	//监听器
	private OnClick mOnClickListener;

	
	@Override
	public void dealHandler(Message msg) {
		if (msg.what == mHandler_showMsg) {
			DialogHelper.showMsg(this, msg.obj);
		}
		// 删除重点功能--服务器后台对应删除操作
		else if (msg.what == mHandler_delPhone) {
			delPhoneNum();
		} else if (msg.what == mHandler_dealDelPhone) {
			dealDelPhoneNum();
		}
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mDel = findViewById(R.id.my_bindbanknum_del_del);
		mListView = (ListView) findViewById(R.id.my_bindbanknum_del_list);
		mBankNum = (TextView) findViewById(R.id.my_bindbanknum_del_banknum);
		mChangeBankNum = findViewById(R.id.my_bindbanknum_del_changebanknum);
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.title)).setText("签约银行卡设置");
		Bundle v_bundle = this.getIntent().getExtras();
		// Requires extras with bankNum; the number is shown formatted and later passed on
		// unchanged as bankNumRes when changing card.
		mBindBankNumStr = v_bundle.getString("bankNum");
		mBankNum.setText(NationwidesecurepayHelper.formatBankCardNum(mBindBankNumStr));

		// The list is taken out of the global store, so it has to be put there before each launch
		// of this screen.
		mData = (JSONArray) GlobalDataHelper.getInstance().getAndRemove("t_mybindbanknum_data");
		
		// The adapter writes an "s" flag into each row object of this same array, so mData and the
		// adapter share the objects.
		mListView.setAdapter(mAdapter = new MyBindBankNumDelAdapter(this, mData));
	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_my_bindbanknum_del);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getAndRemove consumes the flag, so the pruning runs once per set. delSelect must come
		// before refreshSelectIdsJson: clearing the selection first would leave nothing to delete.
		if("1".equals(GlobalDataHelper.getInstance().getAndRemove("g_refresh"))){
			mAdapter.delSelect();
			mAdapter.refreshSelectIdsJson();
			if(mAdapter.getCount()==0){
				this.finish();
			}
		}
	}
	
	@Override
	public void setListeners() {
		mOnClickListener=new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mDel.setOnClickListener(mOnClickListener);
		mChangeBankNum.setOnClickListener(mOnClickListener);
	}
	
	//解除选中手机号码的签约
	private void go2delBankNum(){
		// getSelectId returns the ticked bindAccountId values comma-joined, e.g. "12,15"; an empty
		// result means nothing is ticked.
		String v_ids = mAdapter.getSelectId();
		if(CommHelper.checkNull(v_ids)){
			DialogHelper.showToast(this, "您未选择手机号码！", 2);
		}else{
			DialogHelper.createHintDialog(this, "提示", "是否对选中的手机号码解除签约？", "确定", "取消", new ZJOnDialogClickListener() {
				
				@Override
				public void onZJClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// Confirming only queues a message; delPhoneNum then runs from dealHandler.
					sendMessage(mHandler_delPhone, null);
				}
			}, new ZJOnDialogClickListener() {
				
				@Override
				public void onZJClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	private class OnClick extends ZJOnClickListener{

		@Override
		public void onZJClick(View v) {
			if(v.getId()==R.id.back){
				MyBindBankNumDelActivity.this.finish();
			}else if(v.getId()==R.id.my_bindbanknum_del_del){
				//解除选中手机号码的签约
				go2delBankNum();
			}else if(v.getId()==R.id.my_bindbanknum_del_changebanknum){
				go2Bind2OtherBankNum();
			}
		}
		
	}
	
	/**
	 * 处理删除手机号码
	 */
	private void dealDelPhoneNum(){
		dismissNetDialog();
		DialogHelper.showToast(this, "解除签约成功！", 1);
		// Same order as in onResume: remove the selected rows first, then clear the selection.
		mAdapter.delSelect();
		mAdapter.refreshSelectIdsJson();
		mData = mAdapter.getData();
		// When no bound numbers remain, g_refresh is set to "1" before closing so a screen that
		// reads the flag on resume can reload.
		if(mAdapter.getData().length()==0){//刷新数据
			GlobalDataHelper.getInstance().put("g_refresh", "1");
			this.finish();
		}
		
	}
	/**
	 * 删除手机号码
	 */
	private void delPhoneNum(){
		String v_ids  = mAdapter.getSelectId();
		try {
			JSONObject v_send = new JSONObject();
			v_send.put("userId",GlobalDataHelper.getInstance().getString("g_customerId"));//获取用户ID
			// All selected ids go in one comma-joined bindAccountId field, so a single request
			// unbinds every ticked number.
			v_send.put("bindAccountId", v_ids);
			HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
			
			// The callbacks compare against this path with equals, so the URL they receive must be
			// exactly this string.
			String requestUrl = "easyRecharge/"+"deleteBindMerchantUser";
			v_net.asynPostTrans(requestUrl, v_send.toString(), null, this);
			this.dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false,"正在处理，请稍后。。。");
		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取用户二维码报文异常：" + e.getMessage());
			this.dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "查询失败，请稍后重试！", null);
		}
	}
	
	
	
	
	/**
	 * 更换银行卡-进入选择卡页面
	 */
	private void go2Bind2OtherBankNum(){
		String v_ids = mAdapter.getSelectId();
		if(CommHelper.checkNull(v_ids)){
			DialogHelper.showToast(this, "您未选择签约手机号！", 3);
		}else{
			//判断是否可以还存在两张可用卡
			JSONArray v_data = (JSONArray) GlobalDataHelper.getInstance().get("g_bindBankCards");
			// Changing card needs g_bindBankCards to hold at least two cards: with one card (or
			// none stored) the toast is shown; with two or more, the selected ids and the current
			// card number go to my_bindbanknum_select, with backactivity naming this screen.
			if(v_data!=null&&v_data.length()>=2){
				Bundle v_bundle = new Bundle();//参数包
				v_bundle.putString("phoneIds", v_ids);
				v_bundle.putString("bankNumRes", mBindBankNumStr);
				v_bundle.putString("backactivity","my_bindbanknum_del");
				//进入选择银行卡页面
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this, "my_bindbanknum_select", null, v_bundle,""));
			}else{
				DialogHelper.showToast(this, "您签约银行卡张数小于2，不能更换银行卡！", 3);
			}
		}
	}

	@Override
	public void onZJFailure(String url, Throwable throwable, String message) {
		if(url.equals("easyRecharge/deleteBindMerchantUser")){
			sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String status, String message) {
		if(url.equals("easyRecharge/deleteBindMerchantUser")){
			sendMessage(mHandler_showMsg,message);
		}
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data,
			Map<String, List<String>> headers, int total) {
		// The response body is not read; dealDelPhoneNum works only from the adapter's current
		// selection.
		if(url.equals("easyRecharge/deleteBindMerchantUser")){
			sendMessage(mHandler_dealDelPhone,data);
		}
		
	}

}
