/*
 * Stand-in for the EaseMob chat SDK's EMMessage: a text message to a user.
 */
package com.easemob.chat;

public class EMMessage {
	private final String to;
	private final String text;
	private final boolean send;

	private EMMessage(String to, String text, boolean send) {
		this.to = to;
		this.text = text;
		this.send = send;
	}

	public static EMMessage createTxtSendMessage(String text, String toUser) {
		return new EMMessage(toUser, text, true);
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public boolean isSend() {
		return send;
	}
}
