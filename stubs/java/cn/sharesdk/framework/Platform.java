/*
 * Stand-in for ShareSDK's Platform (a share service that cannot be reached here): a named platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
