/*
 * Shows the outcome of joining an activity, either from a result handed over in shared storage or
 * by sending the join request itself. When t_prizedata is present, init takes and removes it and
 * renders it at once. Otherwise init posts mHandler_jionActive, and the request's callbacks post
 * messages that dealHandler routes to rendering, a retry dialog or an error dialog. The prize
 * panel stays invisible until a non-empty result is rendered. The back key, the back view and
 * every dialog exit return to the active_showprize screen through back2Activity.
 */
package com.meldarix.nationwidesecurepay.active;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.net.ZJImageView;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class GetPrizeActivity extends NationwideBaseActivity implements ZJHttpListner
{

	private View mBack;
	
	private View mParentView;
	private ZJImageView mIcon;
	private TextView mShow;
	private TextView mPrizeName;
	private TextView mDesc;
	private int mHandler_showMsg=0xF10BB8;
	/**
	 * Message codes follow one another from mHandler_showMsg, giving five distinct values for
	 * dealHandler.
	 */
	private int mHandler_jionActive=mHandler_showMsg+1;
	private int mHandler_dealJionActive=mHandler_jionActive+1;
	private int mHandler_jionActiveFail=mHandler_dealJionActive+1;
	
	private String activitiesId;
	
	private int mHandler_showError=mHandler_jionActiveFail+1;
	
	@Override
	public void dealHandler(Message msg)
	{
		if(msg.what==mHandler_showMsg)
		{
			DialogHelper.showMsg(this, msg.obj);
		}
		else if(msg.what==mHandler_jionActive)
		{
			jionActive();
		}
		else if(msg.what==mHandler_dealJionActive&&(msg.obj==null||msg.obj instanceof JSONArray))
		{
			// Only null or an array passes the check before the cast; an empty or null result
			// leads to noPrize.
			dealJionActive((JSONArray)msg.obj);
		}
		else if(msg.what==mHandler_jionActiveFail)
		{
			// A transport failure offers a retry, which posts mHandler_jionActive again, or a way
			// back to the showprize screen.
			DialogHelper.createHintDialog(this, "提示", "获取奖品失败！", "再次获取", "返回", new ZJOnDialogClickListener() {
				
				@Override
				public void onZJClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					sendMessage(mHandler_jionActive, null);
				}
			}, new ZJOnDialogClickListener() {
				
				@Override
				public void onZJClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					mAppliaciton.back2Activity("active_showprize");
				}
			}).show();
			
		}
		else if(msg.what==mHandler_showError)
		{
			// A failure reported with a code shows that message; confirming it leads back, with no
			// retry.
			DialogHelper.showHintDialogWithListener(this, "提示", "" + msg.obj, new ZJOnDialogClickListener() {
				
				@Override
				public void onZJClick(DialogInterface dialog, int which)
				{
					mAppliaciton.back2Activity("active_showprize");
				}
			}, false);
		}
		
	}
	
	@Override
	public void findViewsById()
	{
		mBack = findViewById(R.id.back);
		mParentView=findViewById(R.id.getprize_parentview);
		mIcon=(ZJImageView)findViewById(R.id.getprize_icon);
		mShow=(TextView)findViewById(R.id.getprize_show);
		mPrizeName=(TextView)findViewById(R.id.getprize_name);
		mDesc=(TextView)findViewById(R.id.getprize_desc);
	}

	@Override
	public void init()
	{
		activitiesId=getIntent().getExtras().getString("activeId");
		// Kept hidden until a result is rendered.
		mParentView.setVisibility(View.INVISIBLE);
		if(!GlobalDataHelper.getInstance().containKey("t_prizedata"))
		{
			sendMessage(mHandler_jionActive, null);
		}
		else
		{
			// getAndRemove clears the key, so reopening this screen later sends a fresh join
			// request instead of reusing this result; an empty array stored by the wheel screen
			// leads straight to noPrize.
			JSONArray prize=(JSONArray)GlobalDataHelper.getInstance().getAndRemove("t_prizedata");
			dealJionActive(prize);
		}
	}
	
	private void jionActive()
	{
		
		try
		{
			JSONObject send=new JSONObject();
			send.put("activitiesId", activitiesId);
			send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
			send.put("clientId", "1086");
			mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/joinActivities", send.toString(), null, this);
			// Any open progress dialog is closed before a new one is made, so retries don't stack
			// dialogs; dealJionActive closes it when the reply arrives.
			dismissNetDialog();
			mNetDialog=DialogHelper.createNetHintDialog(this, false, "正在获取奖品，请稍后。。。");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ZJLogger.getInstance().error("查询手机号码充值类型异常："+e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "网络连接异常，请稍后重试！", null);
		}
		
	}
	
	private void dealJionActive(JSONArray data)
	{
		dismissNetDialog();
		
		if(data==null||data.length()==0)
		{
			noPrize();
			return;
		}
		// Only the first entry of the result is read.
		JSONObject temp=data.optJSONObject(0);
		
		int awardType=temp.optInt("awardType");
		// Only the string "1" counts as a win; any other value shows the not-won panel.
		if(temp.optString("isWinning").equals("1"))
		{
			mParentView.setVisibility(View.VISIBLE);
			mIcon.setImageUrl(temp.optString("picture"), R.drawable.comm_zhanwei_1);
			mPrizeName.setText("您获得"+temp.optString("awardName"));
			mDesc.setText(temp.optString("description"));
			if(awardType==1)
			{
				mShow.setText("恭喜！");
			}
			else if(awardType==2)
			{
				mShow.setText("恭喜！");
			}
			else if(awardType==3)
			{
				// Type 3 hides the headline and prize name, leaving icon and description; types 1
				// and 2 set the same headline.
				mPrizeName.setVisibility(View.GONE);
				mShow.setVisibility(View.GONE);
			}
			
		}
		else
		{
			mParentView.setVisibility(View.VISIBLE);
			mIcon.setImageResource(R.drawable.no_prize);
			mShow.setText("您未中奖");
			mPrizeName.setVisibility(View.GONE);
			mDesc.setText("谢谢参与！");
		}
		
		
	}
	
	/**
	 * Used for an empty or null result; confirming the dialog leads back to the showprize screen.
	 */
	private void noPrize()
	{
		DialogHelper.showHintDialogWithListener(this, "提示", "很遗憾，您未中奖！", new ZJOnDialogClickListener() {
			
			@Override
			public void onZJClick(DialogInterface dialog, int which)
			{
				mAppliaciton.back2Activity("active_showprize");
			}
		}, false);
	}

	@Override
	public void loadView()
	{
		setContentView(R.layout.activity_gerprize);
	}

	@Override
	public void setListeners()
	{
		mBack.setOnClickListener(new ZJOnClickListener()
		{

			@Override
			public void onZJClick(View v)
			{
				mAppliaciton.back2Activity("active_showprize");
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Does not call super, so the back key goes to the showprize screen instead of only
		// closing this one.
		mAppliaciton.back2Activity("active_showprize");
	}

	@Override
	public void onZJFailure(String url, Throwable error, String msg)
	{
		if(url.equals("easyRecharge/joinActivities"))
		{
			// The failure callbacks only post messages; the dialogs are built in dealHandler.
			sendMessage(mHandler_jionActiveFail, null);
		}
		
	}

	@Override
	public void onZJFailure(String url, String code, String msg)
	{
		if(url.equals("easyRecharge/joinActivities"))
		{
			sendMessage(mHandler_showError, msg);
		}
		
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data, Map<String, List<String>> headers, int total)
	{
		if(url.equals("easyRecharge/joinActivities"))
		{
			sendMessage(mHandler_dealJionActive, data);
		}
		
	}
}
