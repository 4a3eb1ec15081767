/*
 * Draws a 3x3 grid of dots and records the ones a finger slides over, in order, as a pattern.
 * onTouchEvent feeds touch points to detect, which maps a point to a cell and adds it through
 * addCell, filling in a skipped middle cell, while mDrawn prevents any cell from being used twice.
 * Listener callbacks and accessibility announcements mark start, each added cell, release and
 * cancel, and onDraw paints the connecting line, the dots and direction arrows. The pattern stays
 * on screen after release until the next DOWN or clearPattern.
 */
package com.meldarix.nationwidesecurepay.view.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.torterio.easyrecharge.pe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码控件：3x3 的点阵，按下后划过的点依次连成图案，抬起时交给监听者。
 */
public class LockPatternView extends View {
	/**
	 * ASPECT_SQUARE forces a square, ASPECT_LOCK_WIDTH caps height at width, and
	 * ASPECT_LOCK_HEIGHT caps width at height; any other value keeps both sizes.
	 */
	private static final int ASPECT_SQUARE = 0, ASPECT_LOCK_WIDTH = 1, ASPECT_LOCK_HEIGHT = 2;
	/** 触点离格子中心在格宽的这个比例之内才算划中 */
	private static final float HIT_FACTOR = 0.6f;

	/** 点阵中的一个点 */
	public static class Cell {
		/**
		 * All nine cells are created once and shared, so equal cells are the same object; of
		 * throws for indexes outside 0..2.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}
		private final int mRow, mColumn;

		private Cell(int row, int column) {
			mRow = row;
			mColumn = column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return mRow;
		}

		public int getColumn() {
			return mColumn;
		}

		@Override
		public String toString() {
			return "(row=" + mRow + ",clmn=" + mColumn + ")";
		}
	}

	/** 图案的显示方式：正确、演示、错误 */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mListener;
	/**
	 * Cells in the order they were joined; it holds at most nine because mDrawn blocks repeats.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * mDrawn[row][column] is true for each cell already in mPattern, and is used for fast lookup
	 * and for coloring.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private boolean mPatternInProgress;
	/**
	 * Last touch point, used to draw the line from the last cell to the finger.
	 */
	private float mInProgressX = -1, mInProgressY = -1;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mTactileFeedback;
	private final int mAspect;
	private final int mLineColor, mBtnNormal, mBtnTouched, mCircleNormal, mCircleGreen, mCircleRed, mArrowGreen, mArrowRed;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		// Any attribute not set in the layout uses the color given here.
		mAspect = a.getInt(R.styleable.LockPatternView_aspect, ASPECT_SQUARE);
		mLineColor = a.getColor(R.styleable.LockPatternView_line, 0xFF2E9E4F);
		mBtnNormal = a.getColor(R.styleable.LockPatternView_btnNormal, 0xFFBBBBBB);
		mBtnTouched = a.getColor(R.styleable.LockPatternView_btnTouched, 0xFFFFFFFF);
		mCircleNormal = a.getColor(R.styleable.LockPatternView_circleNormal, 0xFF888888);
		mCircleGreen = a.getColor(R.styleable.LockPatternView_circleGreen, 0xFF2E9E4F);
		mCircleRed = a.getColor(R.styleable.LockPatternView_circleRed, 0xFFD0342C);
		mArrowGreen = a.getColor(R.styleable.LockPatternView_arrowGreenUp, 0xFF2E9E4F);
		mArrowRed = a.getColor(R.styleable.LockPatternView_arrowRedUp, 0xFFD0342C);
		a.recycle();
		// Clickable lets the view receive the full touch sequence.
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactileFeedback = enabled;
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mDrawn) {
			Arrays.fill(row, false);
		}
		// Also resets the display to Correct, so a Wrong pattern loses its red coloring.
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveMeasured(widthMeasureSpec, getSuggestedMinimumWidth());
		int h = resolveMeasured(heightMeasureSpec, getSuggestedMinimumHeight());
		// Square uses the smaller side; for example a 400x300 space measures as 300x300.
		if (mAspect == ASPECT_SQUARE) {
			w = h = Math.min(w, h);
		} else if (mAspect == ASPECT_LOCK_WIDTH) {
			h = Math.min(w, h);
		} else if (mAspect == ASPECT_LOCK_HEIGHT) {
			w = Math.min(w, h);
		}
		setMeasuredDimension(w, h);
	}

	/** 不限大小时取最小尺寸，否则占满给出的空间 */
	private static int resolveMeasured(int measureSpec, int desired) {
		// Without a limit the suggested minimum is used, otherwise the given size whatever the
		// mode.
		return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? desired : MeasureSpec.getSize(measureSpec);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// With left padding 10 and width 310, cells are 100 wide and column 1's center is at 10 +
		// 150 = 160.
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/** 触点所在的格子，不在任何点的感应范围内返回-1 */
	private static int hit(float pos, float start, float size) {
		for (int i = 0; i < 3; i++) {
			// For cells 100 wide, column 1 in the example above is hit strictly between x 130 and
			// 190.
			if (Math.abs(pos - (start + size * (i + 0.5f))) < size * HIT_FACTOR / 2) {
				return i;
			}
		}
		return -1;
	}

	private void detect(float x, float y) {
		int row = hit(y, getPaddingTop(), cellHeight());
		int column = hit(x, getPaddingLeft(), cellWidth());
		// Points outside every dot, or on a dot already used, are ignored.
		if (row < 0 || column < 0 || mDrawn[row][column]) {
			return;
		}
		// The first hit of a gesture starts the pattern, which is announced and reported before
		// the cell itself is added.
		if (!mPatternInProgress) {
			mPatternInProgress = true;
			announce(R.string.lockscreen_access_pattern_start);
			if (mListener != null) {
				mListener.onPatternStart();
			}
		}
		if (!mPattern.isEmpty()) {
			// 跨过中间的点时把它也连上
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = row - last.getRow(), dc = column - last.getColumn();
			// Both offsets even means the move jumped exactly one cell on a row, column or
			// diagonal; for example (0,0) to (2,2) adds (1,1) first, and (0,0) to (0,2) adds
			// (0,1), unless that middle cell is already used.
			if (dr % 2 == 0 && dc % 2 == 0 && !mDrawn[last.getRow() + dr / 2][last.getColumn() + dc / 2]) {
				addCell(Cell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2));
			}
		}
		addCell(Cell.of(row, column));
	}

	private void addCell(Cell cell) {
		// Marked before the listener runs, so the cell cannot be added twice.
		mDrawn[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mTactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		announce(R.string.lockscreen_access_pattern_cell_added);
		if (mListener != null) {
			// Listeners get a copy, so keeping or changing it does not affect mPattern.
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	private void announce(int resId) {
		announceForAccessibility(getContext().getString(resId));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled view takes no touches and leaves the pattern as it is.
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch wipes the previous pattern and display mode.
			clearPattern();
			mPatternInProgress = false;
			detect(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Batched points between moves are checked too, so a fast swipe does not skip a dot.
			for (int i = 0; i < event.getHistorySize(); i++) {
				detect(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			detect(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// A release that hit no dot reports nothing; a finished pattern stays drawn with
			// mPatternInProgress false.
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				announce(R.string.lockscreen_access_pattern_detected);
				if (mListener != null) {
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture that reached at least one dot is cleared and reported.
			if (mPatternInProgress) {
				mPatternInProgress = false;
				clearPattern();
				announce(R.string.lockscreen_access_pattern_cleared);
				if (mListener != null) {
					mListener.onPatternCleared();
				}
			}
			break;
		default:
			// Actions not handled above are not consumed and do not redraw.
			return false;
		}
		// Stored on every handled action so onDraw can draw the line to the finger.
		mInProgressX = event.getX();
		mInProgressY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dot radius is 30% of the smaller cell side, and line and ring widths follow it.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		boolean wrong = mDisplayMode == DisplayMode.Wrong;
		mPaint.setStrokeWidth(radius * 0.25f);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(wrong ? mCircleRed : mLineColor);
		mPath.rewind();
		// Joins the centers of the cells in order into one path.
		for (int i = 0; i < mPattern.size(); i++) {
			Cell c = mPattern.get(i);
			if (i == 0) {
				mPath.moveTo(centerX(c.getColumn()), centerY(c.getRow()));
			} else {
				mPath.lineTo(centerX(c.getColumn()), centerY(c.getRow()));
			}
		}
		// While the finger is down, the line continues from the last cell to the touch point.
		if (mPatternInProgress && !mPattern.isEmpty()) {
			mPath.lineTo(mInProgressX, mInProgressY);
		}
		canvas.drawPath(mPath, mPaint);
		// Each dot gets a filled disc, an outline ring in the state color, and a small center dot
		// in that same color.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float x = centerX(column), y = centerY(row);
				boolean drawn = mDrawn[row][column];
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(drawn ? mBtnTouched : mBtnNormal);
				canvas.drawCircle(x, y, radius, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				// Unused dots get the normal ring, and used ones red in Wrong mode or green
				// otherwise.
				mPaint.setColor(!drawn ? mCircleNormal : wrong ? mCircleRed : mCircleGreen);
				canvas.drawCircle(x, y, radius, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, radius * 0.3f, mPaint);
			}
		}
		// 每个点上画一个指向下一个点的箭头
		mPaint.setColor(wrong ? mArrowRed : mArrowGreen);
		for (int i = 0; i + 1 < mPattern.size(); i++) {
			Cell from = mPattern.get(i), to = mPattern.get(i + 1);
			float x = centerX(from.getColumn()), y = centerY(from.getRow());
			// The arrow is drawn pointing up, so 90 degrees is added to the direction; with the
			// next cell directly to the right, atan2 gives 0 and the rotation of 90 degrees turns
			// the tip to point right.
			double angle = Math.toDegrees(Math.atan2(centerY(to.getRow()) - y, centerX(to.getColumn()) - x)) + 90;
			canvas.save();
			canvas.rotate((float) angle, x, y);
			mPath.rewind();
			// Triangle tip is 0.85 radius above the center, with its base 0.55 radius above and
			// 0.5 radius wide.
			mPath.moveTo(x, y - radius * 0.85f);
			mPath.lineTo(x - radius * 0.25f, y - radius * 0.55f);
			mPath.lineTo(x + radius * 0.25f, y - radius * 0.55f);
			mPath.close();
			canvas.drawPath(mPath, mPaint);
			// Undoes this arrow's rotation before the next one is drawn.
			canvas.restore();
		}
	}
}
