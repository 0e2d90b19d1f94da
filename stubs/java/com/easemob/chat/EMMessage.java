/*
 * Stand-in for the EaseMob chat SDK's EMMessage: a text message with sender, receiver and time.
 */
package com.easemob.chat;

public class EMMessage {
	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;
	private final boolean send;
	public Status status = Status.CREATE;

	private EMMessage(String from, String to, String text, boolean send) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.send = send;
		this.msgTime = System.currentTimeMillis();
	}

	public static EMMessage createTxtSendMessage(String text, String toUser) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), toUser, text, true);
	}

	public static EMMessage createReceiveMessage(String text, String fromUser) {
		return new EMMessage(fromUser, EMChatManager.getInstance().getCurrentUser(), text, false);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isSend() {
		return send;
	}

	public Status getStatus() {
		return status;
	}
}
