package com.bribetor.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.Calendar;

/**
 * 月历容器：包含一个 CalendarView，负责翻月、跳到指定日期和日期点击。
 * 点击新的日期时回调 onDayClick(false)，再次点击已选中的日期时回调 onDayClick(true)。
 */
public class CalendarLayout extends FrameLayout {

	/** 日期点击回调，jump 为 true 表示再次点击了选中日 */
	public interface OnDayClickListener {
		public void onDayClick(boolean jump);
	}

	private CalendarView mainView;
	private OnDayClickListener dayClickListener;

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainView = new CalendarView(context);
		addView(mainView);
		setClickable(true);
	}

	public CalendarView getMainView() {
		return mainView;
	}

	public void setDayClickListener(OnDayClickListener dayClickListener) {
		this.dayClickListener = dayClickListener;
	}

	public void toNextMonth() {
		toSameDay(mainView.getYear(), mainView.getMonth(), mainView.getDay());
	}

	public void toPreMonth() {
		toSameDay(mainView.getYear(), mainView.getMonth() - 2, mainView.getDay());
	}

	public void toToday() {
		Calendar c = Calendar.getInstance();
		toSameDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 跳到指定日期，month 从 0 开始（可越界，按 Calendar 规则进位）
	 */
	public void toSameDay(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		mainView.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int before = mainView.getDay();
			CalendarCell cell = mainView.touch(event.getX() - mainView.getLeft(), event.getY() - mainView.getTop());
			if (cell != null && dayClickListener != null) {
				dayClickListener.onDayClick(cell.getDayOfMonth() == before);
			}
		}
		return super.onTouchEvent(event);
	}
}
