package com.bribetor.util;

import java.util.HashMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：竖排绘制 # 和 A-Z，手指按到某个字母时列表跳到该字母的第一行，
 * 并在屏幕中央显示该字母。
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/** 屏幕中央显示当前字母的浮层 */
	private TextView mDialogText;

	private ListView mList;

	/** 字母 -> 该字母第一行在列表中的位置 */
	private HashMap<String, Integer> alphaIndexer;

	/** 索引条的高度，用于把触摸位置换算成字母 */
	private float mHight;

	private final Paint paint = new Paint();

	private final Runnable hideDialog = new Runnable() {
		@Override
		public void run() {
			mDialogText.setVisibility(View.INVISIBLE);
		}
	};

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 在界面中央加上显示当前字母的浮层（只加一次）
	 */
	public void init(Activity ctx) {
		if (mDialogText != null) {
			return;
		}
		mDialogText = new TextView(ctx);
		mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		mDialogText.setTextColor(Color.WHITE);
		mDialogText.setBackgroundColor(0x99000000);
		mDialogText.setGravity(Gravity.CENTER);
		mDialogText.setVisibility(View.INVISIBLE);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, ctx.getResources()
				.getDisplayMetrics());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
		((ViewGroup) ctx.getWindow().getDecorView()).addView(mDialogText, lp);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHight(float mHight) {
		this.mHight = mHight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int idx = (int) (event.getY() / mHight * LETTERS.length);
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			if (idx >= 0 && idx < LETTERS.length) {
				String letter = LETTERS[idx];
				removeCallbacks(hideDialog);
				mDialogText.setText(letter);
				mDialogText.setVisibility(View.VISIBLE);
				if (alphaIndexer.containsKey(letter)) {
					mList.setSelection(alphaIndexer.get(letter));
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			postDelayed(hideDialog, 300);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(singleHeight * 0.8f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics())));
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}
}
