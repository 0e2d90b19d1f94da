/*
 * Tints the button's background with translucent black while it is pressed and clears the tint
 * when it is released.
 */
package com.galrotro.happy_freight_good.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时背景自动变暗的按钮，不需要为按下状态另做图片
 */
public class SAutoBgButton extends Button {
	/** 按下时叠加在背景上的颜色 */
	private static final int PRESSED_COLOR = 0x44000000;

	public SAutoBgButton(Context context) {
		super(context);
	}

	public SAutoBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable background = getBackground();
		if (background != null) {
			if (isPressed()) {
				// mutate() keeps the filter off other views that share this drawable's state.
				// SRC_ATOP darkens only the non-transparent pixels.
				background.mutate().setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
			} else {
				background.clearColorFilter();
			}
			invalidate();
		}
	}
}
