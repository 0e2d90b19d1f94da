/*
 * Stand-in for Tencent XG push's XGPushShowedResult: a notice that was shown; its custom content is
 * null when the notice carries none.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private final String title;
	private final String customContent;

	XGPushShowedResult(String title, String customContent) {
		this.title = title;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getCustomContent() {
		return customContent;
	}
}
