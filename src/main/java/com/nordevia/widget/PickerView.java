/*
 * Draws seven rows of a circular list around the selected index, shifted by mMoveLen, and updates
 * them from touch input. Each move adds the finger's vertical change to mMoveLen. Whenever it
 * passes half a row, mSelected shifts by one and the offset is pulled back a row. On release the
 * listener gets the chosen item, and a short animation returns the offset to zero. setData and
 * setSelected reset the offset without animating.
 */
package com.nordevia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：选中项居中显示，上下各项渐小渐淡；手指拖动时滚动（首尾循环），
 * 松手后对齐到最近的一项并通过 onSelect 报告
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	/** 选中项上下各画几项 */
	private static final int SIDE_ITEMS = 3;

	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	/** 当前拖动的偏移（像素），向下为正 */
	private float mMoveLen;
	private float mLastY;
	private final float mMaxTextSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;
	private ValueAnimator mAnimator;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, context.getResources().getDisplayMetrics());
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		mData = data == null ? new ArrayList<String>() : data;
		mSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setSelected(int selected) {
		if (selected >= 0 && selected < mData.size()) {
			mSelected = selected;
			mMoveLen = 0;
			invalidate();
		}
	}

	/** 一项的高度 */
	private float itemHeight() {
		// Twice the largest text size, so 44sp. onMeasure asks for seven of these rows.
		return mMaxTextSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (itemHeight() * (SIDE_ITEMS * 2 + 1)), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mData.size();
		if (size == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		for (int i = -SIDE_ITEMS; i <= SIDE_ITEMS; i++) {
			float offset = i * itemHeight() + mMoveLen;
			// 离中心越远字越小、越淡
			float scale = Math.max(0f, 1f - Math.abs(offset) / (getHeight() / 2f + itemHeight()));
			// Example with a measured height of seven rows: the centre row has scale 1, so it
			// draws at 22sp with full alpha. A row three away is 3 rows off over a 4.5-row range,
			// so its scale is 1/3, giving about 14.7sp and alpha 138.
			mPaint.setTextSize(mMaxTextSize * (0.5f + 0.5f * scale));
			mPaint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
			// setAlpha must follow setColor, because setColor replaces the alpha too.
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting the middle of the font's top and bottom centres the glyphs on the row's
			// line.
			float baseline = centerY + offset - (fm.bottom + fm.top) / 2f;
			// The double modulo keeps negative positions in range. With selected 0, i = -3 and
			// size 4, ((-3 % 4) + 4) % 4 = 1.
			canvas.drawText(mData.get(((mSelected + i) % size + size) % size), centerX, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mAnimator != null) {
				// Stops a snap that is still running, so the new drag starts from the current
				// offset.
				mAnimator.cancel();
			}
			mLastY = event.getY();
			// Keeps a scrolling parent from taking over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// 拖过半项就换到相邻的一项（循环）
			int size = mData.size();
			// Example: a drag down of 0.6 rows selects the previous item and leaves -0.4 rows of
			// offset.
			while (mMoveLen > itemHeight() / 2) {
				mMoveLen -= itemHeight();
				mSelected = (mSelected - 1 + size) % size;
			}
			while (mMoveLen < -itemHeight() / 2) {
				mMoveLen += itemHeight();
				mSelected = (mSelected + 1) % size;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			snapBack();
			if (mSelectListener != null) {
				// The selection is already final before the snap runs, so the listener is called
				// without waiting for the animation.
				mSelectListener.onSelect(mData.get(mSelected));
			}
			break;
		}
		return true;
	}

	/** 松手后把剩下的偏移滑回 0，选中项回到正中 */
	private void snapBack() {
		mAnimator = ValueAnimator.ofFloat(mMoveLen, 0f).setDuration(150);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}
}
