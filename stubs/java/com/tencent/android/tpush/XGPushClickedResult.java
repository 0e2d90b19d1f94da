/*
 * Stand-in for Tencent XG push's XGPushClickedResult: a notice that was clicked (action type 0) or
 * cleared (2).
 */
package com.tencent.android.tpush;

/**
 * No NOTIFACTION_CLICKED_TYPE or NOTIFACTION_DELETED_TYPE constants here, unlike the SDK class.
 */
public class XGPushClickedResult {
	private final String title;
	private final String content;
	private final String customContent;
	private final long actionType;

	XGPushClickedResult(String title, String content, String customContent, long actionType) {
		this.title = title;
		this.content = content;
		this.customContent = customContent == null ? "" : customContent;
		this.actionType = actionType;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public long getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [title=" + title + ", content=" + content + ", customContent=" + customContent
				+ ", actionType=" + actionType + "]";
	}
}
