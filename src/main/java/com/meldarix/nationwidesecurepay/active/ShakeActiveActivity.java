/*
 * Runs a shake-to-win game screen. A FrameLayout stacks four inflated layers: the prize image, the
 * crack frame animation, a swaying hand, and a two-part cover that can slide apart. After init
 * starts the hand wobbling, onResume registers the accelerometer. A hard enough shake unregisters
 * it and runs startCrackAnim. That method drops the hand, plays the crack frames and, 2 s later,
 * acts on mFlag. Flag 1 shows the crack and opens the prize screen. Flag 2, set by setPushAnim,
 * removes the cover to show the prize image.
 */
package com.meldarix.nationwidesecurepay.active;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.Rotate3dAnimation;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

/**
 * 摇一摇
 */
public class ShakeActiveActivity extends NationwideBaseActivity implements Animation.AnimationListener,SensorEventListener {

	/**
	 * Root container for the four layered views. Their order among its children decides which
	 * layer is on top.
	 */
	private FrameLayout mParant;

	private ImageView mHand;

	private ImageView mCrack;

	private ImageView mWin;
	
	private RelativeLayout mLeftLayout;
	
	private RelativeLayout mRightLayout;

	/**手机重力感应*/
	private SensorManager mSensorManager ;
	
	/**
	 * Picks the action of the delayed runnable in startCrackAnim: 1 opens the prize screen, 2
	 * shows the prize image.
	 */
	private int mFlag;
	
	private View mCrackView;
	
	private AnimationDrawable mAnim;
	
	private View mImgView;
	
	private View mPushView;
	
	private View mHandView;
	
	/**
	 * Hand image decoded only for its size, which sets the sway animation's parameters and the
	 * hand's drop distance.
	 */
	private Bitmap v_HandBitmap ;
	
	private DisplayMetrics  metric ;
	
	private String mActivitiesId;
	
	private View mBack;

	
	@Override
	public void loadView() {

		// The activity content is a FrameLayout built in code, so layers can be added, reordered
		// and removed at runtime.
		mParant = new FrameLayout(this);

		setContentView(mParant);

		mCrackView = LayoutInflater.from(this).inflate(R.layout.test16_crack, null);

		mHandView = LayoutInflater.from(this).inflate(R.layout.test16_hand, null);
		mPushView = LayoutInflater.from(this).inflate(R.layout.test16_push, null);	
		mImgView = LayoutInflater.from(this).inflate(R.layout.test16, null);
		// Added at fixed indexes so the prize image starts at the bottom and the push cover at the
		// top.
		mParant.addView(mImgView,0);
		mParant.addView(mCrackView,1);
		mParant.addView(mHandView,2);
		mParant.addView(mPushView,3);
		
		// The back button lives in the hand layer, so it can be tapped only while that layer is
		// visible and in front.
		mBack = mHandView.findViewById(R.id.back);
		
		mBack.setOnClickListener(new ZJOnClickListener() {
			
			@Override
			public void onZJClick(View v) {
				
				ShakeActiveActivity.this.finish();
			}
		});
	}

	@Override
	public void findViewsById() {

		mWin = (ImageView) mImgView.findViewById(R.id.test16_win_img);

		mCrack = (ImageView) mCrackView.findViewById(R.id.test16_crack);

		mLeftLayout = (RelativeLayout) mPushView.findViewById(R.id.test16_left_layout);
		mRightLayout = (RelativeLayout) mPushView.findViewById(R.id.test16_right_layout);
		mHand = (ImageView) mHandView.findViewById(R.id.test16_hand);
	}
	
	@Override
	public void setListeners() {
				
	}

	@Override
	public void init() {
		
		mActivitiesId = this.getIntent().getExtras().getString("activeId");

		// Moves the hand layer above the push cover so the swaying hand and its back button show
		// and take touches.
		mParant.bringChildToFront(mHandView);
		
		mImgView.setVisibility(View.VISIBLE);
		mPushView.setVisibility(View.INVISIBLE);

		// Screen width is kept for setPushAnim, which slides each cover half by half the screen
		// width.
		metric = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metric); 
		
        
        mWin.setEnabled(false); 
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		// Decoded here, before any animation uses it. Both the sway animation and startCrackAnim
		// read its width or height.
		v_HandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.test16_hand);
		
		
		// The swing is built from the hand bitmap's half width and full height.
		Animation v_animation = new Rotate3dAnimation(-5, 5, 
                v_HandBitmap.getWidth()/2, v_HandBitmap.getHeight(), 0.0F, false, 3);
		
		v_animation.setDuration(100);
		v_animation.setFillAfter(true);
		// Infinite repeats in REVERSE mode make the hand sway back and forth, one 100 ms swing
		// each way, until a later animation replaces it.
		v_animation.setRepeatCount(Animation.INFINITE);
		v_animation.setRepeatMode(Animation.REVERSE); 
        
        mHand.startAnimation(v_animation);
        
		
	}
	
	private void setPushAnim(){
		
		mImgView.setVisibility(View.VISIBLE);
		
		mParant.bringChildToFront(mPushView);

		mCrackView.setVisibility(View.INVISIBLE);
		mHandView.setVisibility(View.INVISIBLE);

		mPushView.setVisibility(View.VISIBLE);
		
		// Half the screen width, with a floor: for example, 1080 px gives 540, while 200 px gives
		// 100, which is raised to 160.
		int v_tansx = metric.widthPixels / 2 ;
		
		if(v_tansx < 120){
			v_tansx = 160 ;
		}
		

		// The left half moves left and the right half moves right by the same amount. Both wait
		// 500 ms and then speed up over 1500 ms.
		TranslateAnimation v_leftAnim = new TranslateAnimation(0, -v_tansx, 0, 0);
		v_leftAnim.setInterpolator(new AccelerateInterpolator());
		v_leftAnim.setDuration(1500);
		v_leftAnim.setStartOffset(500);
		v_leftAnim.setAnimationListener(this);
		
		
		// Set before the animations start, so a pending crack runnable that fires later takes the
		// show-prize branch.
		mFlag = 2;
		

		TranslateAnimation v_rightAnim = new TranslateAnimation(0,v_tansx , 0, 0);
		v_rightAnim.setInterpolator(new AccelerateInterpolator());
		v_rightAnim.setDuration(1500);
		v_rightAnim.setStartOffset(500);

		// Clears any running animation on each half so the new slide always starts from its
		// laid-out position.
		mLeftLayout.clearAnimation();
		
		mLeftLayout.startAnimation(v_leftAnim);
		
		mRightLayout.clearAnimation();
		
		mRightLayout.startAnimation(v_rightAnim);
		
		
		
	}

	private void startCrackAnim() {

		// Drops the hand down by its own bitmap height over 1700 ms. This replaces the looping
		// sway animation.
		TranslateAnimation v_translate = new TranslateAnimation(0, 0, 0, v_HandBitmap.getHeight());
		v_translate.setDuration(1700);
		v_translate.setAnimationListener(this);
		
		mFlag = 1;
		
		mHand.startAnimation(v_translate);

		// The crack frames come from the crack_anim resource set as the background, and are cast
		// to an AnimationDrawable so they can be started.
		mCrack.setBackgroundResource(R.anim.crack_anim);

		mAnim = (AnimationDrawable) mCrack.getBackground();

		mAnim.start();
		
		// Waits 2000 ms, which is longer than the 1700 ms hand drop, before deciding what comes
		// next. The Handler belongs to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The isFinishing check stops the prize screen from opening if the user left
				// during the 2 s wait.
				if(mFlag == 1 && !isFinishing()){
					
					mImgView.setVisibility(View.VISIBLE);
					
					mParant.bringChildToFront(mPushView);

					mCrackView.setVisibility(View.VISIBLE);
					mHandView.setVisibility(View.INVISIBLE);

					mPushView.setVisibility(View.INVISIBLE);
					
					Bundle bundle = new Bundle();
					bundle.putString("activeId", mActivitiesId);
					sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(ShakeActiveActivity.this, "active_getprize", null,bundle,""));
				
				}else if(mFlag == 2){
					
					// Flag 2 takes the cover away so the prize image underneath is revealed.
					setShowWin();
				}
				
				// Refreshes the user-input time when the delayed step runs, whichever branch was
				// taken.
				GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());

			}
		}, 2000);
	}
	
	
	private void setShowWin(){
		
		// Hides, disables and then detaches the cover, so it no longer draws or takes touches, and
		// brings the prize image forward.
		mPushView.setVisibility(View.GONE);
		
		mPushView.setEnabled(false);
		
		mParant.removeView(mPushView);

		mParant.bringChildToFront(mImgView);
	}

	@Override
	public void dealHandler(Message msg) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
		
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// 传感器信息改变时执行该方法  
		
		int sensorType = event.sensor.getType();  
		    
		 //values[0]:X轴，values[1]：Y轴，values[2]：Z轴  
		
		float[] values = event.values;  
		
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {  
		  
			// Any axis reading above 14 m/s² counts as a shake. Gravity alone is about 9.8, so
			// holding the phone still does not trigger it.
			if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math  
			        .abs(values[2]) > 14)) {  
				
				// Unregisters at once so the crack runs only once per shake, even though more
				// readings keep arriving while the phone moves.
				mSensorManager.unregisterListener(this);
				
				mImgView.setVisibility(View.VISIBLE);
			    
			    startCrackAnim();
			    
			}  
		
		}  
		
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}
	
	/**
	 * The accelerometer is registered each time the screen resumes, so returning here re-arms
	 * shake detection even after a shake has run.
	 */
	@Override  
    protected void onResume() {  
        // register this class as a listener for the accelerometer sensor  
        mSensorManager.registerListener(  
        		this,  
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),  
                SensorManager.SENSOR_DELAY_NORMAL);  
        
        
        super.onResume();
    }  
  
    @Override  
    protected void onPause() {  
      // Stops sensor callbacks while the screen is not in the foreground. onStop unregisters
      // again, which does no harm if the listener is already off.
      mSensorManager.unregisterListener(this);  
        
      super.onPause();
    }  
  
    @Override  
    protected void onStop() {  
      mSensorManager.unregisterListener(this);  
      super.onStop();
    }

}
