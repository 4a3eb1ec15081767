/*
 * Shows an activity page in a WebView loaded from the url extra, with a back button and a share
 * button. The shareMsg extra is kept so doShare can pass it to the main_share screen. Touches on
 * the page and in-page back navigation record the current time under g_user_input_time.
 */
package com.meldarix.nationwidesecurepay.active;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

public class HtmlActiveActivity extends NationwideBaseActivity
{
	private WebView mWebView;
	
	private View mBack;
	private View mShare;
	private onClick mOnClickListener;
	
	private String mShareMsg;
	
	@Override
	public void dealHandler(Message msg)
	{
	}
	
	@Override
	public void findViewsById()
	{
		mBack=findViewById(R.id.back);
		mShare=findViewById(R.id.share);
		mWebView = (WebView) findViewById(R.id.active_html_webview);
	}

	@Override
	public void init()
	{
		TextView title=(TextView)findViewById(R.id.title);
		title.setText("活动详细");
		String url=getIntent().getExtras().getString("url");
		WebSettings settings=mWebView.getSettings();
		// Turns on pinch zoom and the built-in zoom controls for the page.
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		mWebView.loadUrl(url);
		mWebView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
				// Returns false so the WebView still receives and handles the touch.
				return false;
			}
		});
		
		mShareMsg=getIntent().getExtras().getString("shareMsg");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result=false;
		// The back key first steps back through the page's history; once no history is left, the
		// default handling runs and can close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK&&mWebView.canGoBack())
		{
			mWebView.goBack();
			result= true;
			GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
		}
		else
		{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void loadView()
	{
		setContentView(R.layout.activity_acitive_html);
	}

	@Override
	public void setListeners()
	{
		mOnClickListener=new onClick();
		mBack.setOnClickListener(mOnClickListener);
		mShare.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * One listener serves both buttons and tells them apart by view id.
	 */
	private class onClick extends ZJOnClickListener
	{

		@Override
		public void onZJClick(View v)
		{
			if(v.getId()==R.id.back)
			{
				finish();
			}
			else if(v.getId()==R.id.share)
			{
				doShare();
			}
		}
	}
	
	private void doShare()
	{
		Bundle bundle=new Bundle();  
        bundle.putString("shareMsg",mShareMsg);  
        
		// Opens the share screen with mShareMsg, which is null if the shareMsg extra was absent.
		sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this, "main_share", null, bundle, ""));
	}
	
	
}
