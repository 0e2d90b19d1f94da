/*
 * Holds fixed strings used with the Huanxin chat code: list item names, an account-removed marker,
 * and message attribute keys that mark video or voice calls.
 */
package com.galrotro.happy_freight_good.huanxin;

public class Constant {

	// 新的朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊
	public static final String GROUP_USERNAME = "item_groups";
	
	public static final String ACCOUNT_REMOVED = "account_removed";
	
	/**
	 * 环信消息扩展[判断是否为视频还是语音通话]
	 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
