/*
 * A dialog for drawing a handwritten sign-off, laid over the PNG already stored at filepath +
 * fileName + ".png" when that file exists. PaintView draws strokes into an off-screen bitmap and
 * keeps a record of each stroke. clear wipes both the bitmap and the records. undo rebuilds the
 * bitmap from the file, or from a blank one, and then replays every stroke but the last. The OK
 * button has three outcomes: pass the drawn bitmap to DialogListener.refreshActivity, ask before
 * leaving with nothing drawn, or ask before deleting the stored file after a clear. filepath and
 * fileName must be set before the dialog is shown, because onCreate and PaintView read them.
 */
package com.bribetor.zwnma.activity.doc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bribetor.util.FileHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.collaborate.DialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 手写签名
 * 
 */
public class DocFormHandWrite extends Dialog {
	/**
	 * 上下文
	 */
	Context context;
	/**
	 * 画笔颜色
	 */
	static final int BRUSH_COLOR = Color.BLACK;
	/**
	 * 背景颜色
	 */
	static final int BACKGROUND_COLOR = Color.WHITE;
	// 撤销、编辑按钮
	Button btnRevoke, btnEditor;
	// 画笔路径
	List<DrawPaths> handsignPaths;
	/**
	 * Created in onCreate, so getHandSignPaths works only once the dialog has been shown.
	 */
	PaintView mView;
	int mColorIndex;
	// 后续需要传的参数值
	String filepath;// 文件存储路径(包括末尾斜杠)
	String fileName;// 文件名称
	/**
	 * Passed to writeInterface.clearWriteState when the sign-off is abandoned or deleted.
	 */
	String llId;

	// 对话框监听
	DialogListener dialogListener;
	// 窗口参数
	WindowManager.LayoutParams layoutParams;
	// 接口监听
	private HandWriteInterface writeInterface;
	// 打开时是否已有签批文件
	private boolean bIfOrignalExist = false;
	/**
	 * Set when Clear is pressed and never reset here. Once set, undo starts from a blank bitmap
	 * instead of the stored file, and OK with no strokes offers to delete the stored file.
	 */
	private boolean isClear=false;
	public String getLlId() {
		return llId;
	}

	public void setLlId(String llId) {
		this.llId = llId;
	}

	public List getHandSignPaths() {
		return mView.getPaths();
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public DocFormHandWrite(Context context, DialogListener dialogListener,
			HandWriteInterface writeInterface) {
		super(context);
		this.context = context;
		this.dialogListener = dialogListener;
		this.writeInterface = writeInterface;
	}

	// onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.doc_form_handwrite);
		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		layoutParams = getWindow().getAttributes();
		// The window takes 80% of screen height and 95% of width; a 1080x1920 screen gives 1026 by
		// 1536. This must happen before PaintView is created, because init's fallback bitmap uses
		// these sizes.
		layoutParams.height = (int) (screenHeight * 0.8);
		layoutParams.width = (int) (screenWidth * 0.95);
		getWindow().setAttributes(layoutParams);
		// 主要签名
		mView = new PaintView(context);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tablet_view);
		frameLayout.addView(mView);
		mView.requestFocus();
		// Records whether a stored sign-off existed when the dialog opened, for the OK button's
		// decision.
		File fl = new File(filepath + fileName + ".png");
		if (fl.exists()) {
			bIfOrignalExist = true;
		}
		// 清除
		Button btnClear = (Button) findViewById(R.id.tablet_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					isClear=true;
					mView.clear();
				} catch (Exception e) {
					mView.clear();
				}

			}
		});
		btnRevoke = (Button) findViewById(R.id.tablet_revoke);
		btnRevoke.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mView.undo();
			}
		});
		Button btnOk = (Button) findViewById(R.id.tablet_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					
					// 先搜索文件是否存在，不存在且路径path条数是否为0
					File fl = new File(filepath + fileName + ".png");
					// First case: no stored file and no new strokes. Confirming passes the bitmap
					// only if strokes exist by then, otherwise null, and then clears the write
					// state.
					if (!fl.exists() && mView.getPaths().size() < 1) {
						final AlertDialog alert = new AlertDialog.Builder(
								context).create();
						alert.setTitle("提示");
						alert.setMessage("当前没有手写签批，确定要退出吗？");
						alert.setButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialogListener
												.refreshActivity((mView
														.getPaths().size() > 0) ? mView
														.getCachebBitmap()
														: null);
										writeInterface
												.clearWriteState(getLlId());
										DocFormHandWrite.this.dismiss();
									}
								});
						alert.setButton2("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										alert.dismiss();
									}
								});
						alert.show();
					} else {
						// 判断是否有签批变化
						if (mView.getPaths().size() > 0) {
							dialogListener.refreshActivity(mView
									.getCachebBitmap());
						} else {
							// 无签批
							if (bIfOrignalExist && isClear) {
								final AlertDialog alert = new AlertDialog.Builder(
										context).create();
								alert.setTitle("提示");
								alert.setMessage("确定要清除已有的手写签批吗？");
								alert.setButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// 编辑前有签批，编辑后无，应删除文件
												FileHelper
														.deleteFile(filepath
																+ fileName
																+ ".png");
												writeInterface
														.clearWriteState(getLlId());
												DocFormHandWrite.this
														.dismiss();
											}
										});
								alert.setButton2("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												alert.dismiss();
											}
										});
								alert.show();
								return;
							}
						}
						// Reached after handing over strokes, or with no strokes and nothing to
						// delete. In the latter case the dialog closes without calling the
						// listener.
						DocFormHandWrite.this.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		Button btnCancel = (Button) findViewById(R.id.tablet_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without calling dialogListener or writeInterface.
				DocFormHandWrite.this.cancel();
			}
		});
	}

	/**
	 * Every record shares the view's single Paint, so all strokes have the same color and width.
	 */
	class DrawPaths {
		Path drawpPath;
		Paint drawPaint;
	}

	/**
	 * 此view负责记录画笔的移动轨迹
	 * 
	 */
	class PaintView extends View {
		private Paint paint;
		public Path path;
		private Canvas cacheCanvas;

		/**
		 * Returns the current bitmap object; clear, undo and onSizeChanged replace it with a new
		 * one.
		 */
		public Bitmap getCachebBitmap() {
			return cachebBitmap;
		}

		private Bitmap cachebBitmap;
		private List<DrawPaths> savePaths;
		private DrawPaths drawPaths;
		private float cur_x, cur_y;
		/**
		 * Minimum movement in pixels on either axis before a move extends the stroke.
		 */
		private static final float TOUCH_TOTALRACE = 4;
		private float tempx;
		private float tempy;

		public PaintView(Context context) {
			super(context);
			init();
		}

		private void init() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(7);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(BRUSH_COLOR);
			path = new Path();
			savePaths = new ArrayList<DrawPaths>();
			try {
				// decodeFile yields null for a missing or unreadable file, so copy throws and the
				// catch falls back to a blank bitmap the size of the window. The copy is mutable,
				// so a Canvas can draw on it.
				Bitmap b = BitmapFactory.decodeFile(filepath + fileName
						+ ".png");
				cachebBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
				cacheCanvas = new Canvas(cachebBitmap);
				cacheCanvas.drawColor(Color.TRANSPARENT);
			} catch (Exception e) {
				cachebBitmap = Bitmap.createBitmap(layoutParams.width,
						layoutParams.height, Bitmap.Config.ARGB_8888);
				cacheCanvas = new Canvas(cachebBitmap);
				cacheCanvas.drawColor(Color.TRANSPARENT);
			}
		}

		/**
		 * 清屏操作
		 * */
		public void clear() {
			// The stored file stays on disk; only the OK button's confirmation deletes it.
			savePaths.clear();
			cachebBitmap = Bitmap.createBitmap(layoutParams.width,
					layoutParams.height, Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cachebBitmap);
			cacheCanvas.drawColor(Color.TRANSPARENT);
			invalidate();
		}

		/***
		 * 撤销操作
		 */
		public void undo() {
			if (savePaths == null || savePaths.size() <= 0)
				return;

			// 根据文件路径读取手写签字文件
			File file = new File(filepath + fileName + ".png");
			// The base image is the stored file unless Clear was pressed; the remaining strokes
			// are then replayed. With 3 strokes, undo shows the base plus strokes 1 and 2.
			if (file.exists() && !isClear) {
				cachebBitmap = BitmapFactory
						.decodeFile(filepath + fileName + ".png").copy(
								Bitmap.Config.ARGB_8888, true);
			} else {
				cachebBitmap = Bitmap.createBitmap(layoutParams.width,
						layoutParams.height, Bitmap.Config.ARGB_8888);
			}
			cacheCanvas = new Canvas(cachebBitmap);
			cacheCanvas.drawColor(Color.TRANSPARENT);
			savePaths.remove(savePaths.size() - 1);
			Iterator<DrawPaths> iter = savePaths.iterator();
			while (iter.hasNext()) {
				DrawPaths dps = iter.next();
				cacheCanvas.drawPath(dps.drawpPath, dps.drawPaint);
			}
			invalidate();
		}

		/**
		 * 获取路径与画笔集合
		 * */
		public List<DrawPaths> getPaths() {
			return savePaths;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The finished strokes come from the bitmap; the stroke still being drawn is painted
			// on top until the finger lifts.
			canvas.drawBitmap(cachebBitmap, 0, 0, null);
			if (path != null) {
				canvas.drawPath(path, paint);
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The bitmap only grows. A 600x400 cache in an 800x300 view becomes 800x400, with the
			// old content kept at the origin.
			int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
			int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
			if (curW >= w && curH >= h) {
				return;
			}
			if (curW < w)
				curW = w;
			if (curH < h)
				curH = h;
			Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
					Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas();
			newCanvas.setBitmap(newBitmap);
			if (cachebBitmap != null) {
				newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
			}
			cachebBitmap = newBitmap;
			cacheCanvas = newCanvas;
		}

		protected void touch_start(float x, float y) {
			// 移动轨迹
			path.moveTo(x, y);
			tempx = x;
			tempy = y;
		}

		protected void touch_move(float x, float y) {
			float lengthx = Math.abs(tempx - x);
			float lengthy = Math.abs(tempy - y);

			// From (10,10), a touch at (13,12) is ignored, since neither difference exceeds 4. A
			// touch at (16,12) adds a curve ending at (13,11).
			if (lengthx > TOUCH_TOTALRACE || lengthy > TOUCH_TOTALRACE) {
				// 移动产生手写路径
				path.quadTo(tempx, tempy, (x + tempx) / 2, (y + tempy) / 2);
				tempx = x;
				tempy = y;
			}
		}

		protected void touch_up() {
			// Bakes the finished stroke into the cache and stores its record so that undo can
			// replay it.
			path.lineTo(tempx, tempy);
			cacheCanvas.drawPath(path, paint);
			savePaths.add(drawPaths);
			path = null;// 重新置空
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float curX = event.getX();
			float curY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Each touch-down starts a new Path and record; the record holds that same Path,
				// so moves extend it.
				path = new Path();
				drawPaths = new DrawPaths();
				drawPaths.drawPaint = paint;
				drawPaths.drawpPath = path;
				touch_start(curX, curY);
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				touch_move(curX, curY);
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				touch_up();
				invalidate();
				break;
			}
			}

			// Returning true claims the gesture, so the view keeps receiving the move and up
			// events.
			return true;

		}
	}

}
