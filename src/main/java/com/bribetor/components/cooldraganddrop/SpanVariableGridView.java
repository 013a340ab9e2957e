package com.bribetor.components.cooldraganddrop;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 可变跨列的网格：固定 4 列，每个格子按 LayoutParams.span 占若干列，放不下时换行；
 * 高度展开全部行。单击、长按分别回调 OnItemClickListener、OnItemLongClickListener。
 * 适配器实现 CalculateChildrenPosition 时，会收到每个格子的行列位置。
 */
public class SpanVariableGridView extends AdapterView<ListAdapter> {

	/** 格子位置回调 */
	public interface CalculateChildrenPosition {
		public void onCalculatePosition(View view, int position, int row, int column);
	}

	/** 格子布局参数，span 为占用的列数 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int span = 1;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private static final int COLUMNS = 4;

	private ListAdapter adapter;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};
	private GestureDetector gestureDetector;
	private int[] lefts = new int[0];
	private int[] tops = new int[0];
	/** 最近一次按下的格子及按下的坐标 */
	protected int touchedPosition = INVALID_POSITION;
	protected float touchX;
	protected float touchY;

	public SpanVariableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				touchX = e.getX();
				touchY = e.getY();
				touchedPosition = positionAt(touchX, touchY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (touchedPosition != INVALID_POSITION) {
					performItemClick(getChildAt(touchedPosition), touchedPosition, adapter.getItemId(touchedPosition));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (touchedPosition != INVALID_POSITION && getOnItemLongClickListener() != null) {
					getOnItemLongClickListener().onItemLongClick(SpanVariableGridView.this,
							getChildAt(touchedPosition), touchedPosition, adapter.getItemId(touchedPosition));
				}
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 按适配器重建全部格子，原有格子按位置作为 convertView 复用
	 */
	private void fillChildren() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, i, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 坐标所在格子的位置，不在任何格子上时返回 INVALID_POSITION
	 */
	protected int positionAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int count = getChildCount();
		lefts = new int[count];
		tops = new int[count];
		int row = 0;
		int column = 0;
		int top = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int span = lp instanceof LayoutParams ? Math.max(1, Math.min(((LayoutParams) lp).span, COLUMNS)) : 1;
			if (column + span > COLUMNS) {
				row++;
				column = 0;
				top += rowHeight;
				rowHeight = 0;
			}
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth * span, MeasureSpec.EXACTLY),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
			lefts[i] = getPaddingLeft() + column * columnWidth;
			tops[i] = top;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (adapter instanceof CalculateChildrenPosition) {
				((CalculateChildrenPosition) adapter).onCalculatePosition(child, i, row, column);
			}
			column += span;
		}
		setMeasuredDimension(width, resolveSize(top + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
			View child = getChildAt(i);
			child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
