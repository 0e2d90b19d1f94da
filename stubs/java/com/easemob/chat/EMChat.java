/*
 * Stand-in for the EaseMob chat SDK's EMChat (sign-in and messaging service that cannot be reached here).
 * Keeps everything in memory; isLoggedIn is true from a login until the logout.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		android.util.Log.i("EMChat", "init");
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
