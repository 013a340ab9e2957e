package com.bribetor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：在第一行时向下拉出表头，松开后回调 OnRefreshListener，刷新完成后调用
 * onRefreshComplete 收起表头。表头在代码中构建。
 */
public class DropDownListView extends ListView {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int DONE = 0;		// 表头收起
	private static final int PULL = 1;		// 下拉中，未到松开刷新的距离
	private static final int RELEASE = 2;	// 已到距离，松开即刷新
	private static final int REFRESHING = 3;	// 正在刷新

	private TextView headView;	// 表头，收起时高度为 0
	private int headHeight;		// 松开即刷新所需的下拉高度
	private int state = DONE;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setHeight(0);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起表头
	 */
	public void onRefreshComplete() {
		state = DONE;
		headView.setHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// 拉动距离的一半作为表头露出的高度
					int offset = (int) (ev.getY() - startY) / 2;
					if (offset > 0) {
						state = offset >= headHeight ? RELEASE : PULL;
						headView.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
						headView.setHeight(offset);
						setSelection(0);
						return true;
					}
					state = DONE;
					headView.setHeight(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					state = REFRESHING;
					headView.setText("正在刷新...");
					headView.setHeight(headHeight);
					refreshListener.onRefresh();
				} else if (state == PULL) {
					onRefreshComplete();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
