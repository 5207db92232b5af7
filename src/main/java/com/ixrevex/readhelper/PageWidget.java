/*
 * Draws page turns from two bitmaps given to setBitmaps. doTouchEvent or startAction records the
 * press point and chosen corner, then startAnimation hands the remaining distance to a Scroller.
 * computeScroll copies each Scroller step into mTouch until the run ends, and endTurn then picks
 * which page stays shown. onDraw chooses the drawing from changePage and mTurning; mode 4 ignores
 * touch and shows the two pages split at line h. setWidthAndHeight must be called before drawing
 * or touching, because all geometry uses mWidth and mHeight.
 */
package com.ixrevex.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页控件：画当前页、下一页两张图。
 * changePage 1 仿真(折角)，2 覆盖，3 平移，4 自动滚屏(h 为滚动线位置)。
 * 手指拖动时页面跟随，松手后用 Scroller 动画完成翻页或退回；退回时通知 CancelChangePage。
 */
public class PageWidget extends View {

	/** 翻页取消时由阅读界面把页码退回原处 */
	public interface CancelChangePage {
		/**
		 * isUp is the direction of the cancelled turn: true for a backward turn begun on the left
		 * half.
		 */
		void pageBackOriginal(boolean isUp);
	}

	private int mWidth;
	private int mHeight;
	private int changePage;
	/** 自动滚屏：滚动线的位置，线上方是下一页 */
	public int h;

	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;

	private int mCornerX; // 拖起的角
	private int mCornerY;
	private PointF mDown = new PointF();
	private PointF mTouch = new PointF();
	private boolean mTurning; // 正在拖动或动画中
	/**
	 * Used at rest: false shows mCurPageBitmap, true shows mNextPageBitmap; setBitmaps resets it
	 * to false.
	 */
	private boolean mShowNext; // 翻页已完成，显示下一页
	private boolean mFinish; // 动画是完成翻页还是退回
	private boolean mIsUp; // 向前翻(上一页)
	private Scroller mScroller;
	private CancelChangePage cancelChangePage;
	private int touchSlop;

	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageWidget(Context context, int changePage) {
		super(context);
		this.changePage = changePage;
		mScroller = new Scroller(context);
		// About 10dp in pixels: at density 3 this is 30px. A release within this distance of the
		// press counts as a tap and finishes the turn.
		touchSlop = (int) (10 * context.getResources().getDisplayMetrics().density);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(3);
		edgePaint.setColor(0x66000000);
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setStrokeWidth(2);
	}

	public void setWidthAndHeight(int w, int h) {
		mWidth = w;
		mHeight = h;
		// With h at the full height, mode 4 shows the next page everywhere and the current page
		// nowhere until h is moved.
		this.h = h;
	}

	/** 背景：颜色或图片资源 */
	public void setBg(int resId) {
		setBackgroundResource(resId);
	}

	public void setCancelChangePage(CancelChangePage cancelChangePage) {
		this.cancelChangePage = cancelChangePage;
	}

	public void setChangePage(int changePage) {
		if (this.changePage == 4 && changePage != 4) {
			// 自动滚屏时页码已在下一页
			mShowNext = true;
		}
		this.changePage = changePage;
		postInvalidate();
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
		mShowNext = false;
	}

	/** 按下的位置决定拖起哪个角：左半边向前翻，右半边向后翻 */
	public void calcCornerXY(float x, float y) {
		// With width 1080, a press at x 540 or less picks corner 0 and anything larger picks 1080;
		// y chooses the top or bottom corner the same way.
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
		mCornerY = y <= mHeight / 2 ? 0 : mHeight;
	}

	public boolean DragToRight() {
		return mCornerX == 0;
	}

	public void abortAnimation() {
		// Stopping mid-run still calls endTurn, so the outcome already stored in mFinish becomes
		// the page shown.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			endTurn();
		}
	}

	public boolean doTouchEvent(MotionEvent event) {
		if (changePage == 4) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			calcCornerXY(event.getX(), event.getY());
			mIsUp = DragToRight();
			mDown.set(event.getX(), event.getY());
			mTouch.set(event.getX(), event.getY());
			mTurning = true;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			mTouch.set(event.getX(), event.getY());
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTurning) {
				break;
			}
			float dx = event.getX() - mDown.x;
			// 点击或朝翻页方向拖动就完成翻页，往回拖则取消
			boolean finish = mIsUp ? dx >= -touchSlop : dx <= touchSlop;
			if (!finish && cancelChangePage != null) {
				cancelChangePage.pageBackOriginal(mIsUp);
			}
			mTouch.set(event.getX(), event.getY());
			startAnimation(finish);
			break;
		default:
			break;
		}
		return true;
	}

	/** 不经手指直接翻一页(音量键、章节加载后)，从 (x, y) 开始动画 */
	public void startAction(float x, float y) {
		calcCornerXY(x, y);
		mIsUp = DragToRight();
		mDown.set(x, y);
		mTouch.set(x, y);
		mTurning = true;
		startAnimation(true);
	}

	private void startAnimation(boolean finish) {
		mFinish = finish;
		float toX;
		float toY;
		if (changePage == 1) {
			// 折角退回到角上，或拖过对边使整页翻开
			toX = finish ? (mIsUp ? 2 * mWidth : -mWidth) : mCornerX;
			toY = mCornerY;
		} else {
			// The target is the press point moved by one full width, so drawShift's offset,
			// measured from mDown, ends at exactly plus or minus the width.
			toX = mDown.x + (finish ? (mIsUp ? mWidth : -mWidth) : 0);
			toY = mTouch.y;
		}
		int dx = (int) (toX - mTouch.x);
		int dy = (int) (toY - mTouch.y);
		// 400 ms per full width of travel, never below 150 ms: 540px on a 1080 width gives 200 ms.
		// Math.max(mWidth, 1) avoids dividing by zero before the size is set.
		int duration = Math.max(150, Math.abs(dx) * 400 / Math.max(mWidth, 1));
		mScroller.startScroll((int) mTouch.x, (int) mTouch.y, dx, dy, duration);
		invalidate();
	}

	private void endTurn() {
		mTurning = false;
		mShowNext = mFinish;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mTouch.set(mScroller.getCurrX(), mScroller.getCurrY());
			if (mScroller.isFinished()) {
				endTurn();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until both bitmaps are set.
		if (mCurPageBitmap == null || mNextPageBitmap == null) {
			return;
		}
		if (changePage == 4) {
			drawAutoScroll(canvas);
		} else if (!mTurning) {
			canvas.drawBitmap(mShowNext ? mNextPageBitmap : mCurPageBitmap, 0, 0, null);
		} else if (changePage == 1) {
			drawCurl(canvas);
		} else {
			drawShift(canvas, changePage == 3);
		}
	}

	private void drawAutoScroll(Canvas canvas) {
		canvas.save();
		canvas.clipRect(0, 0, mWidth, h);
		canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
		canvas.restore();
		canvas.save();
		canvas.clipRect(0, h, mWidth, mHeight);
		canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
		canvas.restore();
		canvas.drawLine(0, h, mWidth, h, linePaint);
	}

	/** 覆盖：当前页盖在下一页上移开(向前翻时上一页盖进来)；平移：两页一起移动 */
	private void drawShift(Canvas canvas, boolean slide) {
		float offset = mTouch.x - mDown.x;
		if (mIsUp) {
			// Backward: the offset is clamped to 0 to width, and the target page slides in from
			// the left over the current one, which also moves in mode 3.
			offset = Math.max(0, Math.min(offset, mWidth));
			canvas.drawBitmap(mCurPageBitmap, slide ? offset : 0, 0, null);
			canvas.drawBitmap(mNextPageBitmap, offset - mWidth, 0, null);
			canvas.drawLine(offset, 0, offset, mHeight, edgePaint);
		} else {
			// Forward: the offset is clamped to minus width to 0; the current page moves left and
			// uncovers the target page, which slides in beside it in mode 3.
			offset = Math.max(-mWidth, Math.min(offset, 0));
			canvas.drawBitmap(mNextPageBitmap, slide ? mWidth + offset : 0, 0, null);
			canvas.drawBitmap(mCurPageBitmap, offset, 0, null);
			canvas.drawLine(mWidth + offset, 0, mWidth + offset, mHeight, edgePaint);
		}
	}

	/**
	 * 仿真：折线是角与手指连线的中垂线；角这一侧的当前页翻起，露出下一页，
	 * 翻起的部分按折线对称画在另一侧，作为纸的背面。
	 */
	private void drawCurl(Canvas canvas) {
		float tx = mTouch.x - mCornerX;
		float ty = mTouch.y - mCornerY;
		// A touch within 1px of the corner leaves no fold to compute, so the current page is drawn
		// whole.
		if (tx * tx + ty * ty < 1) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			return;
		}
		// 中垂线：(p - m)·(t - c) = 0，m 为中点
		float mx = (mTouch.x + mCornerX) / 2;
		float my = (mTouch.y + mCornerY) / 2;
		Path lifted = clipPage(mx, my, -tx, -ty); // 靠角的一侧
		Path stay = clipPage(mx, my, tx, ty);
		canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
		canvas.save();
		canvas.clipPath(stay);
		canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
		canvas.restore();

		// The fold line is perpendicular to the corner-to-touch vector, hence the extra 90
		// degrees.
		double deg = Math.toDegrees(Math.atan2(ty, tx)) + 90; // 折线方向
		// Reflects across the fold: move the midpoint to the origin, turn the fold onto the x
		// axis, flip y, turn back and move back. The corner-side piece is drawn through this
		// matrix so it appears folded over, tinted as the back of the paper.
		Matrix mirror = new Matrix();
		mirror.setTranslate(-mx, -my);
		mirror.postRotate((float) -deg);
		mirror.postScale(1, -1);
		mirror.postRotate((float) deg);
		mirror.postTranslate(mx, my);
		canvas.save();
		canvas.concat(mirror);
		canvas.clipPath(lifted);
		canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
		canvas.drawColor(0xCCF5F0E6); // 纸背
		canvas.restore();
		canvas.save();
		canvas.concat(mirror);
		canvas.drawPath(lifted, edgePaint);
		canvas.restore();
	}

	/** 页面矩形里 (p - m)·n >= 0 的部分 */
	private Path clipPage(float mx, float my, float nx, float ny) {
		// Walks the four edges. It keeps each corner with da >= 0 and adds the point where an edge
		// crosses the line; t = da/(da-db) is where the signed distance reaches zero, so da 30 and
		// db -10 give t 0.75. da and db differ in sign there, so da-db is never 0.
		float[][] rect = {{0, 0}, {mWidth, 0}, {mWidth, mHeight}, {0, mHeight}};
		List<float[]> out = new ArrayList<float[]>();
		for (int i = 0; i < 4; i++) {
			float[] a = rect[i];
			float[] b = rect[(i + 1) % 4];
			float da = (a[0] - mx) * nx + (a[1] - my) * ny;
			float db = (b[0] - mx) * nx + (b[1] - my) * ny;
			if (da >= 0) {
				out.add(a);
			}
			if ((da >= 0) != (db >= 0)) {
				float t = da / (da - db);
				out.add(new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
			}
		}
		// If no corner lies on the kept side, the list is empty and the path stays empty.
		Path path = new Path();
		for (int i = 0; i < out.size(); i++) {
			if (i == 0) {
				path.moveTo(out.get(i)[0], out.get(i)[1]);
			} else {
				path.lineTo(out.get(i)[0], out.get(i)[1]);
			}
		}
		path.close();
		return path;
	}
}
