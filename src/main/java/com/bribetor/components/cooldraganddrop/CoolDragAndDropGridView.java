package com.bribetor.components.cooldraganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动排序的网格：长按回调中调用 startDragAndDrop() 后，被按住的格子跟随手指移动，
 * 松手时通过 DragAndDropListener.onDropItem(from, to) 交给调用方调整数据顺序。
 */
public class CoolDragAndDropGridView extends SpanVariableGridView {

	/** 拖动排序回调 */
	public interface DragAndDropListener {
		public void onDragItem(int from);

		public void onDraggingItem(int from, int to);

		public void onDropItem(int from, int to);

		public boolean isDragAndDropEnabled(int position);
	}

	private DragAndDropListener dragAndDropListener;
	private int dragFrom = INVALID_POSITION;	// 正在拖动的格子，未拖动时为 INVALID_POSITION
	private int dragTo;							// 手指当前所在的格子

	public CoolDragAndDropGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setDragAndDropListener(DragAndDropListener dragAndDropListener) {
		this.dragAndDropListener = dragAndDropListener;
	}

	/**
	 * 开始拖动最近一次按下的格子
	 */
	public void startDragAndDrop() {
		if (dragAndDropListener != null && touchedPosition != INVALID_POSITION
				&& dragAndDropListener.isDragAndDropEnabled(touchedPosition)) {
			dragFrom = touchedPosition;
			dragTo = touchedPosition;
			// 拖动时不让外层的 ScrollView 拦截触摸
			getParent().requestDisallowInterceptTouchEvent(true);
			dragAndDropListener.onDragItem(dragFrom);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		View child = getChildAt(dragFrom);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			child.setTranslationX(event.getX() - touchX);
			child.setTranslationY(event.getY() - touchY);
			int to = positionAt(event.getX(), event.getY());
			if (to != INVALID_POSITION && to != dragTo) {
				dragTo = to;
				dragAndDropListener.onDraggingItem(dragFrom, dragTo);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			child.setTranslationX(0);
			child.setTranslationY(0);
			int from = dragFrom;
			dragFrom = INVALID_POSITION;
			// 取消时放回原位
			dragAndDropListener.onDropItem(from, event.getActionMasked() == MotionEvent.ACTION_UP ? dragTo : from);
			break;
		}
		return true;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// 拖动中的格子最后画，显示在其他格子上面
		if (dragFrom == INVALID_POSITION || dragFrom >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return dragFrom;
		}
		return i < dragFrom ? i : i + 1;
	}
}
