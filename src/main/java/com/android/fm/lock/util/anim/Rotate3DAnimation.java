package com.android.fm.lock.util.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D翻转动画：绕view中心转一整圈，isVertical为true时上下翻转(绕X轴)，否则左右翻转(绕Y轴)
 */
public class Rotate3DAnimation extends Animation {

	private final float mCenterX;
	private final float mCenterY;
	private final boolean mReverse;
	private Camera mCamera;

	/** 是否上下翻转 */
	public boolean isVertical = false;

	/**
	 * @param centerX 旋转中心X
	 * @param centerY 旋转中心Y
	 * @param reverse 是否反向旋转
	 */
	public Rotate3DAnimation(float centerX, float centerY, boolean reverse) {
		mCenterX = centerX;
		mCenterY = centerY;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 360f * interpolatedTime;
		if (mReverse) {
			degrees = -degrees;
		}
		final Matrix matrix = t.getMatrix();
		mCamera.save();
		if (isVertical) {
			mCamera.rotateX(degrees);
		} else {
			mCamera.rotateY(degrees);
		}
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
