/*
 * Draws the same login background twice, side by side and one screen width apart, and scrolls the
 * view's content sideways in an endless loop. The constructor calls initDrawables, which reads the
 * screen size and status bar height and fixes the bounds of both copies; onDraw then paints both
 * copies. startScrolling animates scrollX from 0 to one screen width, so at the moment the
 * animation restarts at 0 the right copy sits exactly where the left copy began, and the loop
 * shows no seam. stopScrolling cancels that animator.
 */
package com.meldavel.drarero.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class AutoPlayView extends View
{

	Drawable leftDrawable;

	Drawable rightDrawable;

	int viewWidth;
	int viewHeight;


	private Context context;

	private int statusBarHeight = 0;

	ValueAnimator  scrollAnimator;
	public AutoPlayView(Context context , @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initDrawables();
	}
	private void initDrawables()
	{
		statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
		leftDrawable = this.getResources().getDrawable(R.drawable.bg_login);
		viewWidth  = ScreenUtils.getScreenSize(context).x;
		viewHeight = ScreenUtils.getScreenSize(context).y;
		if(leftDrawable!= null)
		{
			// Each copy is one screen wide and as tall as the screen plus the status bar. With a
			// 1080x1920 screen and a 72 px bar, the left copy spans x 0..1080 and y 0..1992, and
			// the right copy spans x 1080..2160.
			leftDrawable.setBounds(0,0,viewWidth,viewHeight+statusBarHeight);
		}
		rightDrawable = this.getResources().getDrawable(R.drawable.bg_login);
		if(rightDrawable!= null)
		{
			rightDrawable.setBounds(viewWidth,0,viewWidth*2,viewHeight+statusBarHeight);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{

			// The fixed size is the screen size in pixels (not MeasureSpecs).
			setMeasuredDimension(viewWidth, viewHeight);
		}
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		leftDrawable.draw(canvas);
		rightDrawable.draw(canvas);
	}
	public void startScrolling()
	{

		// The animation is linear, repeats forever and restarts every 30000 ms. On a 1080 px
		// screen the offset grows by 1080 px over 30 s, then jumps back to 0.
		scrollAnimator = ValueAnimator.ofInt(0, viewWidth);
		scrollAnimator.setInterpolator(new LinearInterpolator());
		scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
		scrollAnimator.setDuration(30000);
		scrollAnimator.setRepeatMode(ValueAnimator.RESTART);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int animatedValue = (int) animation.getAnimatedValue();

				AutoPlayView.this.scrollTo(animatedValue, 0);
			}
		});
		scrollAnimator.start();

	}
	public void stopScrolling()
	{
		if (scrollAnimator != null && scrollAnimator.isRunning() && scrollAnimator.isStarted())
		{
			scrollAnimator.cancel();
		}
	}

}
