/*
 * Stand-in for ShareSDK's OnekeyShare (a share service that cannot be reached here): it keeps what is to
 * be shared; show() logs what would be shared on which platform and reports onComplete for that platform
 * to the callback, if one was set, on the main thread.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	public static final String TAG = "OnekeyShare";

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private String platform;
	private boolean silent;
	private boolean disableSSO;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		if (platform == null) {
			Log.i(TAG, "no platform chosen, nothing shared: " + params);
			return;
		}
		Log.i(TAG, "share on " + platform + (silent ? " (silent)" : "") + (disableSSO ? " (no SSO)" : "") + ": " + params);
		final PlatformActionListener l = callback;
		if (l != null) {
			final Platform p = new Platform(context, platform);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onComplete(p, Platform.ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}
}
