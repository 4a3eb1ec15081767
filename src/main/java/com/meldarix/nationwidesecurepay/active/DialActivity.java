/*
 * Hosts the wheel screen and ties a spin to one join request for the activity named by the
 * activeId extra. A tap on the wheel centre starts the animation and posts mHandler_join, and
 * jionActive then sends the request. The network callbacks only post messages, so all view work
 * runs in dealHandler. On success, dealJionActive stops the wheel on an angle derived from the
 * prize level, stores the result under t_prizedata and opens active_getprize with the same
 * activeId. On failure the wheel stops and the message is shown, and hasJoin blocks a second spin
 * once a success has been handled.
 */
package com.meldarix.nationwidesecurepay.active;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class DialActivity extends NationwideBaseActivity implements DailView.DailViewListener,ZJHttpListner
{
	private DailView mView;
	/**
	 * Distinct message codes let dealHandler tell the join, result and message steps apart.
	 */
	private final int mHandler_join=0xF107D0;
	private final int mHandler_dealJoin=0xF107D1;
	private final int mHandler_showMsg=0xF107D2;
	private String activitiesId;
	private boolean hasJoin;
	@Override
	public void dealHandler(Message msg)
	{
		if(msg.what==mHandler_join)
		{
			jionActive();
		}
		else if(msg.what==mHandler_dealJoin&&(msg.obj==null||msg.obj instanceof JSONArray))
		{
			// The guard lets only null or an array through, so this cast cannot fail.
			dealJionActive((JSONArray)msg.obj);
		}
		else if(msg.what==mHandler_showMsg)
		{
			mView.stopAnimation();
			DialogHelper.showMsg(this, msg.obj);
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
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ZJLogger.getInstance().error("查询手机号码充值类型异常："+e.getMessage());
		}
		
	}
	
	private void dealJionActive(JSONArray data)
	{
		dismissNetDialog();
		// A success without a data array comes here as null and is taken as no prize.
		hasJoin=true;
		if(data==null||data.length()==0)
		{
			//没有中奖
			
			mView.stopAnimation();
			// An empty array is stored rather than nothing, so the prize screen finds the key and
			// shows its no-prize dialog instead of sending the join request again.
			GlobalDataHelper.getInstance().put("t_prizedata", new JSONArray());
			Bundle bundle=new Bundle();
			bundle.putString("activeId", activitiesId);
			sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this, "active_getprize", null, bundle, ""));
		}
		else
		{
			int level=data.optJSONObject(0).optInt("level");
			// Each level maps to a multiple of 60 on the wheel: level 1 gives 0 and level 3 gives
			// 120; level 0 or a missing level gives -60, which is clamped to 0.
			int angle=(level)*60-60;
			if(angle<0)
			{
				angle=0;
			}
			// The wheel keeps spinning until run() reaches this angle; the next screen is
			// requested right after, without waiting for the stop.
			mView.stopAnimation(angle);
			GlobalDataHelper.getInstance().put("t_prizedata", data);
			Bundle bundle=new Bundle();
			bundle.putString("activeId", activitiesId);
			sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this, "active_getprize", null, bundle, ""));
		}
	}
	
	@Override
	public void findViewsById()
	{
		mView = (DailView)findViewById(R.id.active_dail);
	}

	@Override
	public void init()
	{
		//设置整体参数
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The height leaves out 24 dp; this call must come before setImages, which centres the
		// bitmaps using these sizes.
		mView.setLayoutParams(dm.widthPixels, dm.heightPixels-CommHelper.dip2px(this,24));
		
		//设置图片
		mView.setImages(BitmapFactory.decodeResource(getResources(), R.drawable.z_0),BitmapFactory.decodeResource(getResources(), R.drawable.z_zhizheng));
		// Six frames, matching the (mAngle/60)%6 index used by DailView.draw().
		int[] zhuanpanIds={R.drawable.z_1,R.drawable.z_2,R.drawable.z_3,R.drawable.z_4,R.drawable.z_5,R.drawable.z_6};
		Bitmap[] bitmaps = new Bitmap[zhuanpanIds.length];
		for (int i = 0; i < zhuanpanIds.length; i++)
		{
			bitmaps[i]=BitmapFactory.decodeResource(getResources(), zhuanpanIds[i]);
		}
		mView.setZhanPanImages(bitmaps);
		//设置监听器
		mView.setListener(this);
		mView.setClearColor(0xffffc323);
		//设置返回键的图片
		mView.setBackImage(BitmapFactory.decodeResource(getResources(), R.drawable.back));
		
		activitiesId=getIntent().getExtras().getString("activeId");
	}

	@Override
	protected void onDestroy()
	{
		// Frees the bitmaps handed to the view, so nothing may draw them after this.
		mView.reCyleBitMaps();
		super.onDestroy();
	}
	
	@Override
	public void loadView()
	{
		setContentView(R.layout.activity_acitive_dail);
	}

	@Override
	public void setListeners()
	{
		
		
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		mView.stopAnimation();
	}
	
	@Override
	public void startZhuanPan()
	{
		// Ignored while a spin is running; after a handled success it only shows a toast.
		if(!mView.isRunning())
		{
			if(!hasJoin)
			{
				// The animation starts before the request is sent, so the wheel spins while the
				// reply is pending.
				mView.startAnimation();
				sendMessage(mHandler_join, null);
			}
			else
			{
				DialogHelper.showToast(this, "您已参加一次活动了！", 3);
			}
		}
	}

	@Override
	public void onZJFailure(String url, Throwable error, String msg)
	{
		if(url.equals("easyRecharge/joinActivities"))
		{
			// Transport errors and server-side failures both stop the wheel through
			// mHandler_showMsg.
			sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String code, String msg)
	{
		if(url.equals("easyRecharge/joinActivities"))
		{
			sendMessage(mHandler_showMsg, msg);
		}
		
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data, Map<String,List<String>> headers, int total)
	{
		if(url.equals("easyRecharge/joinActivities"))
		{
			// Posts the data so dealJionActive runs from dealHandler rather than inside this
			// callback.
			sendMessage(mHandler_dealJoin, data);
		}
		
	}

	@Override
	public void doBack()
	{
		// Stops the spin loop before the activity closes.
		mView.stopAnimation();
		finish();
		
	}
}
