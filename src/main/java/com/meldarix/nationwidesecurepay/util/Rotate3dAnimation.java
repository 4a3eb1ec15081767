package com.meldarix.nationwidesecurepay.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view from fromDegrees to toDegrees around the point (centerX, centerY) and the given
 * axis (1 = X, 2 = Y, otherwise Z), seen through a Camera that moves depthZ away: towards depthZ
 * when reverse is true, back from depthZ to 0 otherwise.
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private final int mAxis;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse, int axis) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
		mAxis = axis;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float v_degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix v_matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime));
		if (mAxis == 1) {
			mCamera.rotateX(v_degrees);
		} else if (mAxis == 2) {
			mCamera.rotateY(v_degrees);
		} else {
			mCamera.rotateZ(v_degrees);
		}
		mCamera.getMatrix(v_matrix);
		mCamera.restore();
		v_matrix.preTranslate(-mCenterX, -mCenterY);
		v_matrix.postTranslate(mCenterX, mCenterY);
	}
}
