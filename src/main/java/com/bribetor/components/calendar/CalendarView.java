package com.bribetor.components.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.bribetor.zwnma.client.CalendarClient;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * 月历视图：画出星期表头和当月日期网格，标出今天、选中日和有日程的日期（小圆点）。
 * getMonth 从 1 开始。由 CalendarLayout 创建并处理点击和翻月。
 */
public class CalendarView extends View {

	/** 月份改变回调 */
	public interface OnMonthChangeListener {
		public void onMonthChanged();
	}

	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };

	private Calendar selected = Calendar.getInstance();	// 当前选中日
	private CalendarCell mTouchedCell;
	private OnMonthChangeListener monthChangeListener;
	private Set<String> marks = new HashSet<String>();		// 有日程的日期 yyyy-MM-dd
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	CalendarView(Context context) {
		super(context);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
		loadMarks();
	}

	public int getYear() {
		return selected.get(Calendar.YEAR);
	}

	public int getMonth() {
		return selected.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return selected.get(Calendar.DAY_OF_MONTH);
	}

	public CalendarCell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setMonthChangeListener(OnMonthChangeListener monthChangeListener) {
		this.monthChangeListener = monthChangeListener;
	}

	/**
	 * 选中某天（month0 从 0 开始），重新读取日程标记并重画，通知月份改变
	 */
	void setDate(int year, int month0, int day) {
		selected.clear();
		selected.set(year, month0, 1);
		selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
		loadMarks();
		invalidate();
		if (monthChangeListener != null) {
			monthChangeListener.onMonthChanged();
		}
	}

	/**
	 * 按坐标选中当月的日期格子；点在空白处返回 null
	 */
	CalendarCell touch(float x, float y) {
		int col = (int) (x / (getWidth() / 7f));
		int row = (int) (y / rowHeight()) - 1;
		int day = row * 7 + col - firstWeekday() + 1;
		if (row < 0 || col > 6 || day < 1 || day > selected.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		selected.set(Calendar.DAY_OF_MONTH, day);
		mTouchedCell = new CalendarCell(getYear(), getMonth(), day);
		invalidate();
		return mTouchedCell;
	}

	/** 本月 1 号是星期几，0 为星期日 */
	private int firstWeekday() {
		Calendar c = (Calendar) selected.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** 表头一行加 6 行日期 */
	private float rowHeight() {
		return getHeight() / 7f;
	}

	private void loadMarks() {
		try {
			marks = CalendarClient.queryByMonthList(String.format("%04d-%02d", getYear(), getMonth()));
		} catch (Exception e) {
			e.printStackTrace();
			marks = new HashSet<String>();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = rowHeight();
		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEKS[i], cellW * i + cellW / 2, cellH / 2 + textOffset, paint);
		}
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == getYear() && today.get(Calendar.MONTH) + 1 == getMonth();
		int first = firstWeekday();
		int max = selected.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= max; day++) {
			int pos = first + day - 1;
			float cx = cellW * (pos % 7) + cellW / 2;
			float cy = cellH * (pos / 7 + 1) + cellH / 2;
			if (day == getDay()) {
				paint.setColor(0xFF8FC1EC);
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2 - 2, paint);
			}
			paint.setColor(thisMonth && day == today.get(Calendar.DAY_OF_MONTH) ? Color.RED : Color.BLACK);
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
			if (marks.contains(String.format("%04d-%02d-%02d", getYear(), getMonth(), day))) {
				paint.setColor(0xFFFF8800);
				canvas.drawCircle(cx, cy + cellH / 3, 4, paint);
			}
		}
	}
}
