/*
 * Draws the letters A to Z in equal vertical slots and turns a finger's vertical position into a
 * letter. Each change is reported to the listener and shown in an optional hint view. touchIndex
 * remembers the current slot, so moving within one slot reports nothing. Lifting the finger clears
 * it and hides the hint.
 */
package com.meldavel.drarero.live.toolkit.country;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
	//需要选择的字母
	public static String[] LETTERS ={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	//选中项的序号，没有发生选中时为-1
	private int touchIndex = -1;
	
	private Paint paint = new Paint();
	private TextView hintView;
	
	public SideBar(Context context) {super(context);}
	public SideBar(Context context, AttributeSet attrs) {super(context, attrs);}
	public SideBar(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}
	
	public void setHintView(TextView view) {
		this.hintView = view;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = this.getHeight();
		int width = this.getWidth();
		// With a height of 520 px each slot is 20 px; letter i sits on baseline (i+1)*20, so A is
		// at 20 and Z at 520, centred horizontally by its measured width.
		float singleHeight = height * 1f / LETTERS.length;//每一个字母的高度
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.parseColor("#FF667685"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true); //关闭锯齿
			paint.setTextSize(24);
			//计算文字坐标，保证字母显示在中间
			float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float y = singleHeight +i * singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
			// The paint is reset after each letter, which is why colour, bold face, anti-aliasing
			// and size are set again inside the loop.
			paint.reset(); //重置画笔
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		final int action = event.getAction();
		final float y = event.getY();
		final int preTouchIndex = touchIndex;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Same slot maths as onDraw: y 250 in a 520 px bar gives 250/520*26 = 12.5, truncated to
		// 12, letter M; touches above or below the bar give out-of-range indices that are ignored.
		final int newTouchIndex = (int)(y / getHeight() * LETTERS.length);
		
		switch (action) {
		case MotionEvent.ACTION_UP:
			//左侧竖条的背景
			setBackgroundColor(Color.WHITE);
			//重置选中的位置
			touchIndex = -1;
			invalidate();
			if (hintView != null) {
				hintView.setVisibility(View.INVISIBLE);
			}
			break;
		default:

			if (preTouchIndex != newTouchIndex) {
				if (newTouchIndex >= 0 && newTouchIndex < LETTERS.length) {
					if (listener != null) {
						listener.onLetterSelected(LETTERS[newTouchIndex]);
					}
					
					if (hintView != null) {
						hintView.setText(LETTERS[newTouchIndex]);
						hintView.setVisibility(View.VISIBLE);
					}
					
					touchIndex = newTouchIndex;
					invalidate();
				}
			}
			break;
		}
		// Returning true consumes every event, so the bar keeps getting the moves that follow the
		// initial down.
		return true;
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	//触摸监听器职责接口
	public interface OnTouchingLetterChangedListener {
		public void onLetterSelected(String letter);
	}

}
