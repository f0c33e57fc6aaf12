/*
 * An edit text that shows a clear icon in the right compound drawable slot while it holds text,
 * and empties the text when that icon is tapped. The TextWatcher callbacks record the old length
 * and call refreshClearIcon only when the text goes from empty to non-empty or back.
 * updateClearIcon then fades the icon in or out by animating its alpha, using the showing and
 * hiding flags to cancel an unfinished fade first. No icon appears until setClearIcon supplies
 * one, and detaching from the window drops the icon and both animators.
 */
package com.meldavel.drarero.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClearEditText extends AppCompatEditText implements TextWatcher
{
	private Drawable clearIcon = null;

	private boolean animationEnabled = true;

	private boolean hiding = false;

	private boolean showing = false;

	private int animationDuration = 120;

	private ValueAnimator showAnimator;

	private ValueAnimator hideAnimator;

	private int lastTextLength = 0;

	public ClearEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		addTextListener();
	}

	public ClearEditText(Context context)
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	/**
	 * 添加文字监听
	 */
	private void addTextListener()
	{
		this.addTextChangedListener(this);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		// The right slot is always forced to null for outside callers. Only updateClearIcon, by
		// calling super directly, puts the clear icon there.
		super.setCompoundDrawables(left, top, null, bottom);
	}

	/**
	 * 设置清理图标
	 */
	public void setClearIcon(Drawable clearIcon)
	{
		if (clearIcon == null)
		{
			return;
		}
		// Passing the icon that is already set is ignored, so its bounds and fade are not redone.
		if (this.clearIcon != null && clearIcon == this.clearIcon)
		{
			return;
		}
		this.clearIcon = clearIcon;
		this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
		refreshClearIcon();
	}

	/**
	 * 点击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A tap counts only on finger-up, outside any fade, and when x lies strictly between the
		// icon's left edge and the right padding. For example, a width of 600, right padding of 20
		// and an icon 48 px wide give 532 < x < 580.
		if (event.getAction() == MotionEvent.ACTION_UP && !showing && !hiding && ((clearIcon != null) && ((event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) && (event.getX() < (getWidth() - getPaddingRight())))))){
            setText("");
        }
		return super.onTouchEvent(event);

	}

	/**
	 * 设置动画间隔
	 */
	public void setAnimationDuration(int duration)
	{
		this.animationDuration = duration;
	}

	public boolean isAnimationEnabled()
	{
		return animationEnabled;
	}

	public void setAnimationEnabled(boolean enabled)
	{
		this.animationEnabled = enabled;
	}

	/**
	 * 更新清理图标
	 * @param remove //true显示 false 隐藏
	 */
	private void updateClearIcon(final boolean remove)
	{
		// This snapshot of the current drawables is taken before any change. The hide listener
		// reuses it later to drop the icon once alpha reaches 0.
		final Drawable[] drawables = getCompoundDrawables();
		if (showAnimator != null && showing)
		{
			showAnimator.cancel();
			showing = false;
		}

		if (hideAnimator != null && hiding)
		{
			hideAnimator.cancel();
			hiding = false;
		}

		if (remove && clearIcon != null)
		{
			if (animationEnabled)
			{
				clearIcon.setAlpha(0);
				// The icon is placed at alpha 0 before the fade starts, so it appears gradually
				// instead of at full opacity.
				super.setCompoundDrawables(drawables[0], drawables[1], clearIcon, drawables[3]);

				showing = true;
				showAnimator = ValueAnimator.ofInt(0, 255);
				showAnimator.setDuration(animationDuration);
				showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					public void onAnimationUpdate(ValueAnimator animation)
					{
						int alpha = (int) animation.getAnimatedValue();
						clearIcon.setAlpha(alpha);
						if (alpha == 255)
						{
							showing = false;
						}
					}
				});
				showAnimator.start();
			}
			else
			{
				showing = false;
				super.setCompoundDrawables(drawables[0], drawables[1], clearIcon, drawables[3]);
			}
		}
		else if (!remove && clearIcon != null)
		{
			if (animationEnabled)
			{
				hiding = true;
				hideAnimator = ValueAnimator.ofInt(255, 0);
				hideAnimator.setDuration(animationDuration);
				hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					public void onAnimationUpdate(ValueAnimator animation)
					{
						int alpha = (int) animation.getAnimatedValue();
						clearIcon.setAlpha(alpha);
						if (alpha == 0)
						{
							hiding = false;
							// The icon leaves the slot only when the fade actually reaches 0. A
							// hide cancelled partway leaves it in place.
							ClearEditText.super.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
						}
					}
				});

				hideAnimator.start();
			}
			else
			{
				hiding = false;
				super.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
			}
		}
	}

	/**
	 * 刷新清理图标
	 */
	private void refreshClearIcon()
	{
		final String nowText = getText().toString();
		boolean result = nowText.length() > 0;
		updateClearIcon(result);
	}


	/**
	 * 文字变化
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Only changes across zero length matter. Typing a second character (length 1 to 2)
		// triggers nothing, while deleting the last one (1 to 0) hides the icon.
		if (lastTextLength == 0 && s.length() > 0 || lastTextLength > 0 && s.length() == 0)
		{
			refreshClearIcon();
		}
	}

	/**
	 * 文字变化前
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		lastTextLength = s.length();
	}

	/**
	 * 文字变化后
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
	}


	/**
	 * 生命周期结束
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		releaseAnimators();
	}

	/**
	 * 释放动画
	 */
	private void releaseAnimators()
	{
		if (clearIcon != null)
		{
			clearIcon = null;
		}
		if (showAnimator != null)
		{
			showAnimator.cancel();
			showAnimator.removeAllUpdateListeners();
			showAnimator = null;
		}

		if (hideAnimator != null)
		{
			hideAnimator.cancel();
			hideAnimator.removeAllUpdateListeners();
			hideAnimator = null;
		}
	}
}
