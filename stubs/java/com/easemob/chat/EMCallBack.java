/*
 * Stand-in for the EaseMob chat SDK's EMCallBack: the answer to login and sendMessage.
 */
package com.easemob.chat;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
