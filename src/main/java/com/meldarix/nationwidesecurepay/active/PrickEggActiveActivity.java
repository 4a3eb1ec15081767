/*
 * Runs an egg-smashing game screen. The user taps the top half of one of three eggs, a hammer
 * flies over and shakes, then that egg's top half hides, its cracked image and bottom half show, a
 * sound plays, and the prize screen opens. Setup runs through the loadView, findViewsById, init
 * and setListeners overrides. After that, the tapped view is passed to startHammerAnimation. This
 * activity is the listener for the hammer's AnimationSet, so onAnimationEnd is the only bridge
 * from the hammer motion to the egg change. mAnimationType and mEggIndex carry the chosen branch
 * and egg between these calls.
 */
package com.meldarix.nationwidesecurepay.active;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.audio.AudioFactory;
import com.meldarix.zjcore.audio.SoundAudio;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.io.IOException;

/**
 * 此界面用于捅鸡蛋活动显示 
 */
public class PrickEggActiveActivity extends NationwideBaseActivity implements
		View.OnClickListener, Animation.AnimationListener {

	/** 第一个蛋 */
	private ImageView mEgg1 ;
	/** 第一个蛋图片的上半部分 */
	private ImageView mEgg1T ;
	/** 第一个蛋图片的下半部分 */
	private ImageView mEgg1B ;
	
	/** 第二个蛋 */
	private ImageView mEgg2 ;
	/**第二个蛋图片的上半部分 */
	private ImageView mEgg2T ;
	/** 第二个蛋图片的下半部分 */
	private ImageView mEgg2B ;
	
	/** 第三个蛋 */
	private ImageView mEgg3 ;
	/** 第三个蛋图片的上半部分 */
	private ImageView mEgg3T ;
	/** 第三个蛋图片的下半部分 */
	private ImageView mEgg3B ;
	
	/** 锤子图片 */
	private ImageView mHammer ;
	/** 锤子图片的索引id */
	private int mHammerIndex ;
	/** 0表示点击锤子后的动画,1表示播放完毕之后的处理 */
	private int mAnimationType ;
	
	/** 音效播放对象 */
	private SoundAudio mSA ;
	
	/** 被锤击的鸡蛋序号 */
	private int mEggIndex;
	
	/**
	 * Campaign id read from the launching intent's "activeId" extra and passed unchanged to the
	 * prize screen in the outgoing bundle.
	 */
	private String mActivitiesId;
	
	@Override
	public void loadView() {
		setContentView(R.layout.test15_frame1);
	}
	@Override
	public void findViewsById() {
		mEgg1 = (ImageView) findViewById(R.id.test15_egg1);
		mEgg1T = (ImageView) findViewById(R.id.test15_t1);
		mEgg1B = (ImageView) findViewById(R.id.test15_b1);
		
		mEgg2 = (ImageView) findViewById(R.id.test15_egg2);
		mEgg2T = (ImageView) findViewById(R.id.test15_t2);
		mEgg2B = (ImageView) findViewById(R.id.test15_b2);
		
		mEgg3 = (ImageView) findViewById(R.id.test15_egg3);
		mEgg3T = (ImageView) findViewById(R.id.test15_t3);
		mEgg3B = (ImageView) findViewById(R.id.test15_b3);
		
		mHammer = (ImageView) findViewById(R.id.test15_hammer);
	}
	@Override
	public void init() {
		// Needs the launching intent to carry extras with "activeId", because getExtras() is used
		// without a null check.
		mActivitiesId = this.getIntent().getExtras().getString("activeId");
		// 前三个鸡蛋的下半部分要隐藏
		mEgg1B.setVisibility(View.INVISIBLE);
		mEgg2B.setVisibility(View.INVISIBLE);
		mEgg3B.setVisibility(View.INVISIBLE);

		// Hides each bottom half until its egg is hit, so at first only whole eggs and their
		// clickable top halves show.
		initHammer() ;
		
		//初始化音效
		try {
			// The egg sound is loaded once here and replayed on every hit. Its volume is five
			// times the default left-channel volume.
			mSA = AudioFactory.createSoundFromRaw(this, new int[]{R.raw.egg});
			mSA.setVolume(mSA.getLeftVolume() * 5);
		} catch (IOException e) {
			ZJLogger.getInstance().error("初始化音效失败:" + e.getMessage()) ;
			// With mSA left null, startEggAnimation skips the sound but still opens the prize
			// screen, so a missing sound never blocks the flow.
			mSA = null ;
			
			e.printStackTrace();
		}
	}
	
	/**
	 * mHammerIndex is fixed at 3, so only the third branch runs and the hammer always shows
	 * test15_h3. The other branches take effect only if that value changes.
	 */
	private void initHammer(){
		//锤子的种类,这里固定为3
		mHammerIndex = 3 ;
		
		if(mHammerIndex == 1){
			mHammer.setImageResource(R.drawable.test15_h1) ;
		}else if(mHammerIndex == 2){
			mHammer.setImageResource(R.drawable.test15_h2) ;
		}else if(mHammerIndex == 3){
			mHammer.setImageResource(R.drawable.test15_h3) ;
		}
	}
	@Override
	public void setListeners() {
		
		// Only the top halves are clickable. The whole-egg and bottom-half views get no listener.
		mEgg3T.setOnClickListener(this);
		mEgg2T.setOnClickListener(this);
		mEgg1T.setOnClickListener(this);
		
		this.findViewById(R.id.back).setOnClickListener(this);
		
	}
	@Override
	public void dealHandler(Message msg) {

	}
	@Override
	public void onClick(View v) {
		// Stores the current time under g_user_input_time as the latest user input. The animation
		// and sensor callbacks refresh the same key.
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
		int v_id = v.getId() ;
		switch(v_id){
		case R.id.test15_t1:
		case R.id.test15_t2:
		case R.id.test15_t3:
			/*设置锤子动画,完成之后鸡蛋的对应部分播放裂开效果*/
			startHammerAnimation((ImageView)v) ;
			break;
		case R.id.back:
			this.finish();
			break;
		}
		
	}
	
	/** 开始播放锤子动画这里通过平移和旋转分解动画*/
	private void startHammerAnimation(ImageView v){
		// Type 0 makes onAnimationEnd run the egg crack when this hammer motion ends.
		mAnimationType = 0 ;
		
		//每次有点击后就设置三个都不能再点击
		mEgg1T.setEnabled(false) ;
		mEgg2T.setEnabled(false) ;
		mEgg3T.setEnabled(false) ;
		
		// The egg is chosen by comparing top edges with the hammer, so the layout must place the
		// hammer level with egg 2, below egg 1 and above egg 3. For example, a hammer top of 400
		// and a tapped top of 100 take the second branch, egg 1, with a vertical move of 100 - 400
		// = -300 px.
		int v_harmmerY = mHammer.getTop() ;
		int v_targetY = v.getTop() ;
		
		// The horizontal delta is the tapped view's left edge minus half its width. For example,
		// left 200 and width 120 give 140 px.
		int v_targetx = v.getLeft() - (v.getWidth()/2) ;
		//第一步位移动画
		if(v_harmmerY == v_targetY){
			//同一高度不需要垂直平移了
			mEggIndex=2;
			// Same height: only a horizontal move over 0–500 ms is needed, then a shake over
			// 500–900 ms.
			TranslateAnimation translateAnimation1 = new TranslateAnimation(0,v_targetx,0,0);
			translateAnimation1.setDuration(500);
			translateAnimation1.setInterpolator(new LinearInterpolator());
			

			// Rotates 0 to -5 degrees about the hammer's top-left corner, the default pivot, to
			// make the striking wobble.
			RotateAnimation v_shake = new RotateAnimation(0,-5);
			v_shake.setDuration(400);
			v_shake.setStartOffset(500);
			// The listener sits on the set, so onAnimationEnd fires once after the last child
			// ends, not once per child.
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(translateAnimation1);
			animationSet.addAnimation(v_shake);
			animationSet.setAnimationListener(this);
			mHammer.startAnimation(animationSet);
		}else if(v_harmmerY > v_targetY){
			// Hammer lower than the egg: a vertical move over 0–500 ms comes first, then a
			// horizontal move over 500–1000 ms, then the shake over 1000–1400 ms.
			mEggIndex=1;
			//第一步位移动画
			TranslateAnimation translateAnimation1 = new TranslateAnimation(0,0,0,v.getTop()-mHammer.getTop());
			translateAnimation1.setDuration(500);
			translateAnimation1.setInterpolator(new LinearInterpolator());
			
			// The start offset of 500 holds the sideways move until the vertical move ends, so the
			// path is an L shape and not a diagonal.
			TranslateAnimation translateAnimation2 = new TranslateAnimation(0,v_targetx,0,0);
			translateAnimation2.setDuration(500);
			translateAnimation2.setStartOffset(500);
			translateAnimation2.setInterpolator(new LinearInterpolator());
			

			RotateAnimation v_shake = new RotateAnimation(0,-5);
			v_shake.setDuration(400);
			v_shake.setStartOffset(1000);
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(translateAnimation1);
			animationSet.addAnimation(translateAnimation2);
			animationSet.addAnimation(v_shake);
			
			animationSet.setAnimationListener(this);
			mHammer.startAnimation(animationSet);
		}else if(v_harmmerY < v_targetY){
			// Hammer higher than the egg: same timing as egg 1, but the vertical delta is
			// positive, so the hammer moves down.
			mEggIndex=3;
			//第一步位移动画
			TranslateAnimation translateAnimation1 = new TranslateAnimation(0,0,0,v.getTop()-mHammer.getTop());
			translateAnimation1.setDuration(500);
			translateAnimation1.setInterpolator(new LinearInterpolator());
			
			TranslateAnimation translateAnimation2 = new TranslateAnimation(0,v_targetx,0,0);
			translateAnimation2.setDuration(500);
			translateAnimation2.setStartOffset(500);
			translateAnimation2.setInterpolator(new LinearInterpolator());
			

			RotateAnimation v_shake = new RotateAnimation(0,-5);
			v_shake.setDuration(400);
			v_shake.setStartOffset(1000);
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(translateAnimation1);
			animationSet.addAnimation(translateAnimation2);
			animationSet.addAnimation(v_shake);
			animationSet.setAnimationListener(this);
			mHammer.startAnimation(animationSet);
		}
		
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		ZJLogger.getInstance().info("动画播放开始....");
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ZJLogger.getInstance().info("动画播放完成....");
		// Type 0 is set before each hammer motion. Type 1 routes to dealLogic, which restores
		// clickability.
		if(mAnimationType == 0){
			startEggAnimation() ;
		}else if(mAnimationType == 1){
			dealLogic();
		}
		
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}
	
	/**
	 * 锤子动画播放完毕之后的鸡蛋破裂动画
	 */
	private void startEggAnimation(){
		/*第一步是锤击动画,第二部相应的鸡蛋的上半部分消失,底部显示*/
		if(mEggIndex==1){
			//第一鸡蛋的上半部分消失,现在第一鸡蛋下半部分显示
			mEgg1T.setVisibility(View.INVISIBLE);
			// The top half stays disabled because startHammerAnimation has already turned off all
			// three taps.
			mEgg1T.setEnabled(false);
			// Replaces the whole egg with its cracked picture, and then the bottom half shows over
			// it.
			mEgg1.setImageResource(R.drawable.test15_12);//换图片
			mEgg1B.setVisibility(View.VISIBLE);
		}else if(mEggIndex==2){
			//第二鸡蛋的上半部分消失,现在第二鸡蛋下半部分显示
			mEgg2T.setVisibility(View.INVISIBLE);
			mEgg2T.setEnabled(false);
			mEgg2.setImageResource(R.drawable.test15_22);//换图片
			mEgg2B.setVisibility(View.VISIBLE);
		}else if(mEggIndex==3){
			//第三鸡蛋的上半部分消失,现在第三鸡蛋下半部分显示
			mEgg3T.setVisibility(View.INVISIBLE);
			mEgg3T.setEnabled(false);
			mEgg3.setImageResource(R.drawable.test15_32);//换图片
			mEgg3B.setVisibility(View.VISIBLE);
		}
		//动画播完后,播放音效并跳转到领奖页面
		if(mSA!=null){
			// The sound plays right as the egg cracks. The jump to the prize screen follows at
			// once and does not wait for the sound to finish.
			mSA.play();
		}
		// The same "activeId" key is handed on, so the prize screen reads the campaign id exactly
		// as this screen did.
		Bundle bundle = new Bundle();
		bundle.putString("activeId", mActivitiesId);
		sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(PrickEggActiveActivity.this, "active_getprize", null,bundle,""));
	}
	
	/**
	 * 播放完毕之后的处理流程
	 */
	private void dealLogic(){
		// Re-enables all three taps first. Then any top half already hidden by a hit is disabled
		// again and set to GONE, so it no longer overlaps or takes touches.
		mEgg1T.setEnabled(true) ;
		mEgg2T.setEnabled(true) ;
		mEgg3T.setEnabled(true) ;
		
		if(mEgg1T.getVisibility() == View.INVISIBLE){
			mEgg1T.setEnabled(false) ;
			mEgg1T.setVisibility(View.GONE) ;//隐藏,否则重叠
		}
		
		if(mEgg2T.getVisibility() == View.INVISIBLE){
			mEgg2T.setEnabled(false) ;
			mEgg2T.setVisibility(View.GONE) ;
		}
		
		if(mEgg3T.getVisibility() == View.INVISIBLE){
			mEgg3T.setEnabled(false) ;
			mEgg3T.setVisibility(View.GONE) ;
		}
	}
}
