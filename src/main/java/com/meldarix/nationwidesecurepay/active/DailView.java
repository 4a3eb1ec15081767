/*
 * Draws a spinning wheel with a pointer and a back button, and runs the spin on its own thread.
 * The host must call setLayoutParams(w,h) before setImages, because image positions are centred
 * using mW and mH. It must also supply six wheel frames through setZhanPanImages before a spin
 * starts. startAnimation launches run(), which advances mAngle and calls postInvalidate, while
 * draw() reads mAngle, mIsRunning and mEndAngle. stopAnimation(int) lets the loop finish on a
 * given angle, stopAnimation() halts it and returns draw() to the still image, and taps near the
 * centre or on the back image are reported through DailViewListener.
 */
package com.meldarix.nationwidesecurepay.active;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;

public class DailView extends View implements Runnable
{
	private Paint mPaint;
	private Matrix mMatrix;
	/**
	 * Written and read by both the UI thread and the spin thread; false ends the run() loop.
	 */
	private volatile boolean mIsRunning;
	private int mClearColor = Color.BLACK;
	private Bitmap mZhuanPan;
	private Bitmap[] mZhuanPans;
	private Bitmap mZhiZheng;
	private Bitmap mBack;
	
	private int mZhuanPanX;
	private int mZhuanPanY;
	private int mZhiZhengX;
	private int mZhiZhengY;
	private int mBackX;
	private int mBackY;
	
	private int mZhiZhengW;
	private int mZhiZhengH;
	private int mW;
	private int mH;
	private final int mBackSize = 100;
	/**
	 * Pointer angle in degrees, advanced only by run(); draw() also uses it to pick the wheel
	 * frame.
	 */
	private int mAngle;
	private DailViewListener mListener;
	
	/**
	 * -1 means no target angle; any other value makes run() stop once mAngle modulo 360 equals it,
	 * and keeps draw() on the rotated frame after it stops.
	 */
	private volatile int mEndAngle;
	
	public DailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
		
	}
	
	public DailView(Context context)
	{
		super(context);
		init();
	}
	
	private void init()
	{
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMatrix=new Matrix();
		mEndAngle=-1;
	}
	
	public void setImages(Bitmap zhuanPan,Bitmap zhiZhen)
	{
		mZhuanPan=zhuanPan;
		mZhiZheng=zhiZhen;
		
		// Centres each bitmap in the mW by mH area: mW 720 and a 600-pixel-wide wheel give x =
		// (720-600)>>1 = 60.
		mZhuanPanX=(mW-zhuanPan.getWidth())>>1;
		mZhuanPanY=(mH-zhuanPan.getHeight())>>1;
		
		mZhiZhengX=(mW-zhiZhen.getWidth())>>1;
		mZhiZhengY=(mH-zhiZhen.getHeight())>>1;
		
		mZhiZhengW=zhiZhen.getWidth();
		mZhiZhengH=zhiZhen.getHeight();
	}
	
	public void setBackImage(Bitmap back)
	{
		mBack=back;
		mBackX=CommHelper.dip2px(getContext(), 24);
		mBackY=CommHelper.dip2px(getContext(), 20);
	}
	
	public void setLayoutParams(int w,int h)
	{
		mW=w;
		mH=h;
		this.setLayoutParams(new RelativeLayout.LayoutParams(w,h));
	}
	
	public void setZhanPanImages(Bitmap[] zhuanPans)
	{
		mZhuanPans=zhuanPans;
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			float x = event.getX();
			float y = event.getY();
			float dx=x-(mW>>1);
			float dy=y-(mH>>1);
			// A tap ending within 60 pixels of the centre on both axes counts as a spin request;
			// the back check below is separate, so one tap could report both.
			if(Math.abs(dx)<60&&Math.abs(dy)<60)
			{
				if(mListener!=null)
				{
					mListener.startZhuanPan();
				}
			}
			
			// The back hit box runs from the view's top-left corner to 20 pixels past the back
			// image's right and bottom edges; mBack must already be set.
			if(x<mBackX+mBack.getWidth()+10*2&&y<mBackY+mBack.getHeight()+10*2)
			{
				if(mListener!=null)
				{
					mListener.doBack();
				}
			}
			
		}
		// Always consumes the event so the rest of the gesture, including the up action, keeps
		// coming to this view.
		return true;
	}
	
	public boolean isRunning()
	{
		return mIsRunning;
	}
	
	public void startAnimation()
	{
		mIsRunning=true;
		mEndAngle=-1;
		// Each call starts a new thread; DialActivity checks isRunning() first so two loops don't
		// advance mAngle together.
		new Thread(this).start();
	}
	
	public void reCyleBitMaps()
	{
		reCyleBitMap(mBack);
		reCyleBitMap(mZhiZheng);
		reCyleBitMap(mZhuanPan);
		
		for (int i = 0; i < mZhuanPans.length; i++)
		{
			reCyleBitMap(mZhuanPans[i]);
		}
	}
	
	private void reCyleBitMap(Bitmap bitmap)
	{
		try
		{
			if(bitmap!=null)
			{
				if(!bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void stopAnimation()
	{
		mIsRunning=false;
		mEndAngle=-1;
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}
	
	public void setClearColor(int color)
	{
		mClearColor=color;
	}
	
	public void stopAnimation(int endAngle)
	{
		// Only sets the target; mIsRunning stays true until run() reaches this angle.
		mEndAngle=endAngle;
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		canvas.drawColor(mClearColor);
		if(mBack!=null)
		{
			canvas.drawBitmap(mBack, mBackX,mBackY,null);
		}
		
		// The still image is drawn only when idle with no target; after a targeted stop mEndAngle
		// stays set, so the pointer stays drawn at its final angle.
		if(!mIsRunning&&mEndAngle==-1)
		{
			canvas.drawBitmap(mZhuanPan, mZhuanPanX, mZhuanPanY, mPaint);

			canvas.drawBitmap(mZhiZheng,mZhiZhengX, mZhiZhengY, mPaint);
		}
		else
		{
			canvas.translate(0,0);
			
			mPaint.setColor(mClearColor);
			//每转60度换一张转盘图片
			int index=(mAngle/60)%6;
			
			// The frame index cycles through 0..5, changing every 60 degrees: mAngle 130 gives
			// 130/60 = 2, frame 2.
			canvas.drawBitmap(mZhuanPans[index], mZhuanPanX, mZhuanPanY, mPaint);
			
			mMatrix.reset();  
	        // Rotates the pointer about its own centre; the canvas is then moved to the pointer's
	        // top-left so the rotated image lands in its centred spot.
	        mMatrix.setRotate(mAngle, mZhiZhengW >> 1, mZhiZhengH >> 1);  
	        canvas.translate(mZhiZhengX, mZhiZhengY);  
	        canvas.drawBitmap(mZhiZheng, mMatrix, null);
		}
	}
	
	@Override
	public void run()
	{
		while(mIsRunning)
		{
			// Each tick adds 2 degrees and sleeps about 1 ms, so only even targets are reached;
			// the wrap at 72000, a multiple of 360, leaves mAngle % 360 unchanged.
			mAngle+=2;
			if(mAngle == 360*200)  
            {  
                mAngle = 0;  
            }
			if(mEndAngle!=-1)
			{
				// With mEndAngle 120 and mAngle at 470, the loop stops five ticks later at 480,
				// since 480 % 360 is 120.
				int tempAngle=mAngle%360;
				if(tempAngle==mEndAngle)
				{
					mIsRunning=false;
				}
				
			}
			
			// postInvalidate queues draw() on the UI thread, since this loop runs on its own
			// thread.
			postInvalidate();  
			try
			{
				GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
				Thread.sleep(1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setListener(DailViewListener listener)
	{
		mListener=listener;
	}
	
	
	public interface DailViewListener
	{
		void startZhuanPan();
		
		void doBack();
		
	}
	
}
