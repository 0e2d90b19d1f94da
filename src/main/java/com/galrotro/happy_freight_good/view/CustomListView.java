/*
 * A ListView that measures its height without a real limit, so it reports the full height of all
 * its rows.
 */
package com.galrotro.happy_freight_good.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部行的 ListView：可以放进 ScrollView，getChildAt(i) 能取到每一行
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，所有行都会被测量和布局
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is used because a MeasureSpec keeps its mode in the top two bits,
		// leaving 30 bits for the size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
