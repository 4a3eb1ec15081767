/*
 * Draws a wave bitmap that slides sideways in a loop, driven by a background thread. Callers set
 * the bitmap with setResBitmap first, then call setLayoutParams(w, h), which uses the bitmap size
 * to work out the start offsets, and set the fill color. startAnimation runs run() on a new thread
 * that steps the x offset and posts a redraw every 10 ms. draw() paints white, then an optional
 * filled column, then the bitmap at that offset.
 */
package com.meldarix.nationwidesecurepay.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// 水波动画
public class CommWaveView extends View implements Runnable {
    private Paint mPaint;
    /**
     * Volatile because the drawing thread reads these while the UI thread writes them.
     */
    private volatile boolean isRunning;
    private volatile Thread mThread;
    private Bitmap mBitMap;
    private int mColor;
    private int mH;
    private int mStartX;
    private int mStartY;
    private int mResBitMapW;
    private int mResBitMapH;
    private int mX;

    public CommWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public CommWaveView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    // 设置布局参数
    public void setLayoutParams(int w, int h) {
        mH = h;
        // mStartX is negative when the bitmap is wider than the view: with w=300 and a 900-pixel
        // bitmap it is -600. It reads mResBitMapW, so setResBitmap must be called first.
        mStartX = w - mResBitMapW;
        mStartY = h - mResBitMapH;
        setLayoutParams(new LinearLayout.LayoutParams(w, h));
    }

    // 设置资源图片
    public void setResBitmap(Bitmap bitmap) {
        mBitMap = bitmap;
        mResBitMapW = bitmap.getWidth();
        mResBitMapH = bitmap.getHeight();
    }

    // 是否播放中
    public boolean isAnimationRunning() {
        return isRunning;
    }

    // 设置图片颜色
    public void setResBitmapColor(int color) {
        mColor = color;

        mPaint.setColor(mColor);
    }

    private void mReplaceColor(int colorReplace) {
        Bitmap v_temp = mBitMap.copy(Bitmap.Config.RGB_565, true);

        for (int i = 0; i < mResBitMapH; i++) {
            for (int j = 0; j < mResBitMapW; j++) {
                int color = v_temp.getPixel(j, i);
                if (color == 0xffffff || color == 0xffffffff) {
                    continue;
                } else {
                    v_temp.setPixel(j, i, colorReplace);
                }
            }
        }
        mBitMap = v_temp;
    }

    // 开始动画
    public void startAnimation() {
        // Each call starts a new drawing thread; an earlier one ends on its next pass.
        isRunning = true;
        mThread = new Thread(this);
        mThread.start();
    }

    // 停止动画
    public void stopAnimation() {
        isRunning = false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (mBitMap != null) {
            canvas.drawColor(0xffffffff);
            // When the view is taller than the bitmap, a column as wide as the bitmap and as tall
            // as the view is filled with the paint color, and the bitmap is then drawn over it at
            // the top.
            if (mStartY > 0) {
                canvas.drawRect(0, 0, mResBitMapW, mH, mPaint);
            }
            canvas.drawBitmap(mBitMap, mX, 0, null);
        }
    }

    @Override
    public void run() {
        // The loop ends once isRunning is cleared or a newer startAnimation call has replaced
        // mThread.
        while (isRunning && mThread == Thread.currentThread()) {
            mX++;
            // With mStartX=-600, mX runs -600, -599, ... -1, and the step to 0 sends it back to
            // -600, so the bitmap drifts right one pixel per frame and wraps. The first pass goes
            // from 0 straight to mStartX.
            if (mX >= 0) {
                mX = mStartX;
            }

            postInvalidate();

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
