/*
 * Stand-in for the EaseMob chat SDK's error codes (only those the stand-in reports).
 */
package com.easemob.chat;

public class EMError {
	public static final int NOT_LOGGED_IN = 201;
	public static final int INVALID_PASSWORD_USERNAME = 202;
}
