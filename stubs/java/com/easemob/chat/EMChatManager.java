/*
 * Stand-in for the EaseMob chat SDK's EMChatManager: login, logout, conversations and sending,
 * all in memory. Callbacks are posted to the main thread.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(final String user, String password, final EMCallBack callback) {
		// Any non-empty user name and password are accepted here, unlike EaseMob, which checks
		// them with its server.
		final boolean ok = user != null && user.length() > 0 && password != null && password.length() > 0;
		if (ok) {
			currentUser = user;
		}
		Log.i("EMChat", "login " + user + (ok ? " ok" : " refused"));
		post(new Runnable() {
			public void run() {
				if (callback == null) {
					return;
				}
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(EMError.INVALID_PASSWORD_USERNAME, "empty user name or password");
				}
			}
		});
	}

	public void logout() {
		currentUser = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Nothing is delivered here; the message only joins its conversation, unlike EaseMob, which
	 * sends it to the recipient.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final boolean ok = currentUser != null;
		if (ok) {
			getConversation(message.getTo()).addMessage(message);
		}
		post(new Runnable() {
			public void run() {
				if (callback == null) {
					return;
				}
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(EMError.NOT_LOGGED_IN, "not logged in");
				}
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
