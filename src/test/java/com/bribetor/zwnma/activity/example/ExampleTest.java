package com.bribetor.zwnma.activity.example;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.StandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 示例界面：下拉刷新列表、按 assets/test.json 生成的表单、跑马灯文字。 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

	@Test
	public void examplesShowTheirWidgets() throws Exception {
		ExampleDropListViewActivity drop = Robolectric.buildActivity(ExampleDropListViewActivity.class).setup().get();
		ListView list = (ListView) drop.findViewById(R.id.listView);
		assertTrue(StandIn.shown(drop).contains("a\n"));
		long pulled = System.currentTimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		// the refresh waits without holding up the UI thread
		assertTrue(System.currentTimeMillis() - pulled < 3000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertTrue(StandIn.shown(drop), StandIn.shown(drop).contains("刷新后添加的内容"));

		ExampleDynamicWidgetActivity form = Robolectric.buildActivity(ExampleDynamicWidgetActivity.class).setup().get();
		String shown = StandIn.shown(form);
		assertTrue(shown, shown.contains("标题") && shown.contains("类别") && shown.contains("说明：以上为动态控件示例"));
		Spinner kind = (Spinner) form.findViewById(R.id.layout_doc).findViewWithTag("kind");
		assertEquals(3, kind.getCount());
		assertEquals("紧急", kind.getItemAtPosition(2));

		ExampleMarqueeTextViewActivity marquee = Robolectric.buildActivity(ExampleMarqueeTextViewActivity.class).setup().get();
		assertTrue(StandIn.shown(marquee).contains("跑马灯"));
	}
}
