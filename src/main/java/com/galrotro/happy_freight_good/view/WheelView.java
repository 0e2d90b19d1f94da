/*
 * Draws a picker whose position is currentItem plus a pixel scrollOffset. Drags and
 * Scroller-driven flings both feed doScroll, which turns each half-row of offset into a change of
 * item, notifies listeners and stops at the first and last items. When a gesture or fling ends,
 * justify starts a short scroll that brings the offset back to zero. setAdapter and setCurrentItem
 * stop any scroll and clear the offset.
 */
package com.galrotro.happy_freight_good.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择控件：画出当前项和上下各两项，上下拖动或快速滑动转动滚轮，当前项改变时通知监听者
 */
public class WheelView extends View {
	/** 可见的行数（奇数，当前项在正中） */
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE_SP = 17;
	private static final int ITEM_PADDING_DP = 12;
	private static final int CURRENT_COLOR = 0xFF333333;
	private static final int OTHER_COLOR = 0xFF999999;

	private WheelAdapter adapter;
	private int currentItem;
	/** 当前项相对正中的偏移，单位像素，向下为正 */
	private int scrollOffset;
	private Drawable centerDrawable;
	private Drawable backgroundDrawable;
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private float lastTouchY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// scaledDensity makes the text follow the user's font size setting.
		textPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling. Returning true makes the detector track the
				// rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at 0, so lastScrollY is reset for computeScroll's deltas. Its
				// bounds are one full list height each way (10 items of 44 px gives ±440); the
				// real stop at the ends comes from doScroll.
				lastScrollY = 0;
				int max = getItemHeight() * (adapter == null ? 0 : adapter.getItemsCount());
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * @param center 画在当前项所在行上的选中框
	 * @param background 整个控件的背景
	 */
	public void setResource(Drawable center, Drawable background) {
		this.centerDrawable = center;
		this.backgroundDrawable = background;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Clamps the current item to the new list without notifying listeners. With 3 items and
		// current 5 it becomes 2; an empty list gives 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollOffset = 0;
		scroller.forceFinished(true);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项；有适配器且项变了时通知监听者 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollOffset = 0;
		if (adapter == null || adapter.getItemsCount() == 0) {
			// Without items the index is only kept non-negative; setAdapter clamps it later.
			currentItem = Math.max(0, index);
			invalidate();
			return;
		}
		// Clamped into range; with 10 items an index of 12 becomes 9.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterating a copy lets a listener add listeners during its callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemHeight() {
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Row height is the text height plus 12 dp. With ascent -16, descent 4 and density 2, that
		// gives 20 + 24 = 44 px.
		return fm.descent - fm.ascent + (int) (ITEM_PADDING_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits exactly the visible rows plus padding. The width is only a minimum, so
		// the parent normally sets it.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		int centerY = height / 2;
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(0, 0, width, height);
			backgroundDrawable.draw(canvas);
		}
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
		if (adapter == null) {
			return;
		}
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Shifts the baseline so the text is centred on the row's middle; with ascent -16 and
		// descent 4 this is 6.
		int baseline = -(fm.ascent + fm.descent) / 2;
		// half is 3, one row more than is visible on each side, so a row that scrolls in is
		// already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// The middle row is highlighted only while it is less than half a row away from the
			// centre.
			boolean current = i == 0 && Math.abs(scrollOffset) < itemHeight / 2;
			textPaint.setColor(current ? CURRENT_COLOR : OTHER_COLOR);
			textPaint.setFakeBoldText(current);
			CharSequence shown = TextUtils.ellipsize(text, textPaint, width - getPaddingLeft() - getPaddingRight(),
					TextUtils.TruncateAt.END);
			canvas.drawText(shown.toString(), width / 2f, centerY + i * itemHeight + scrollOffset + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is consumed even when it is ignored, so no other view acts on it.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				// Advancing by the whole-pixel delta rather than to the raw Y carries the
				// fractional remainder into the next move.
				lastTouchY += delta;
				doScroll(delta);
			}
		}
		// The snap-back starts only on an UP that the detector did not consume as a fling and
		// while no scroll is running.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/** 滚动 delta 像素，越过半行就换到相邻的项 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		scrollOffset += delta;
		// With 44 px rows, an offset of +30 passes 22, so it becomes -14 and the previous item
		// becomes current. A large delta can step several items, each one notified.
		while (scrollOffset > itemHeight / 2 && currentItem > 0) {
			scrollOffset -= itemHeight;
			changeItem(currentItem - 1);
		}
		while (scrollOffset < -itemHeight / 2 && currentItem < count - 1) {
			scrollOffset += itemHeight;
			changeItem(currentItem + 1);
		}
		// 到头时不能再往外转
		if (currentItem == 0 && scrollOffset > 0 || currentItem >= count - 1 && scrollOffset < 0) {
			scrollOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	private void changeItem(int newItem) {
		int old = currentItem;
		currentItem = newItem;
		notifyChangingListeners(old, newItem);
	}

	/** 把偏移回正，让当前项停在正中 */
	private void justify() {
		if (scrollOffset != 0) {
			lastScrollY = 0;
			// Scrolls from 0 to -scrollOffset over 200 ms; computeScroll's deltas add up to
			// exactly that, leaving the offset at zero.
			scroller.startScroll(0, 0, 0, -scrollOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the last frame is applied, because doScroll works in deltas.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				// When a fling ends, this starts the snap-back. When the snap-back itself ends,
				// the offset is already 0, so justify does nothing.
				justify();
			} else {
				postInvalidate();
			}
		}
	}

	/**
	 * 滚轮的数据
	 */
	public interface WheelAdapter {
		int getItemsCount();

		String getItem(int index);

		/** 项的最大长度 */
		int getMaximumLength();
	}

	/**
	 * 当前项改变的监听
	 */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}
}
