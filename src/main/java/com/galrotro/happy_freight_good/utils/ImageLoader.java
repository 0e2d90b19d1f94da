/*
 * Loads remote images into ImageViews through three layers: an in-memory LruCache shared by all
 * instances, one file per URL under the app cache's images folder, and a network download.
 * DisplayImage records the URL each view last asked for, shows a cached bitmap at once or else a
 * placeholder colour, and hands the fetch to a pool of three daemon threads. The result is posted
 * back to the main thread and set only if the view still wants that URL, so a reused list row is
 * not overwritten by an older request.
 */
package com.galrotro.happy_freight_good.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：后台下载，内存和应用缓存目录各缓存一份，在主线程设置到 ImageView，下载期间显示占位色
 */
public class ImageLoader {
	/** 解码后的最大边长，防止大图占满内存 */
	private static final int MAX_SIZE = 1024;
	private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

	/** 所有 ImageLoader 共用的内存缓存，按 KB 计 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// maxMemory is in bytes, so the limit above is an eighth of the heap in KB, matching
			// this KB size; a 256 MB heap gives 32768 KB.
			return value.getByteCount() / 1024;
		}
	};
	/**
	 * At most three downloads or decodes run at once; further requests wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			// Daemon threads do not keep the process alive on their own.
			t.setDaemon(true);
			return t;
		}
	});

	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后要求显示的地址，列表行复用时只显示最新的那张 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context, boolean memoryOnly) {
		// The directory is not created here; getBitmap creates it just before a download.
		cacheDir = new File(context.getCacheDir(), "images");
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before any lookup, so a later call for the same view supersedes this one.
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					// Cached in memory even if the view has moved on, so the next request for this
					// URL is served at once.
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Comparing with the view's latest URL drops results that belong to an
						// earlier request for a reused view.
						if (bitmap != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 先找缓存目录，没有再下载；失败时返回 null */
	private Bitmap getBitmap(String url) {
		// The file name is the decimal hashCode of the URL, so the same URL always maps to the
		// same file.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		// A cached file that fails to decode falls through and is downloaded again over it.
		if (file.exists()) {
			Bitmap bitmap = decodeFile(file);
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			cacheDir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 reply writes nothing and yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			out.close();
			in.close();
			return decodeFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on every path: a missing or zero-length file is removed so an empty download is
			// not treated as cached next time.
			if (!file.exists() || file.length() == 0) {
				file.delete();
			}
		}
	}

	/** 按 MAX_SIZE 缩小采样后解码 */
	private static Bitmap decodeFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int scale = 1;
		// Doubles the sample size until both sides fit; 3000x2000 gives scale 4 and decodes to
		// about 750x500.
		while (options.outWidth / scale > MAX_SIZE || options.outHeight / scale > MAX_SIZE) {
			scale *= 2;
		}
		// Fresh options turn inJustDecodeBounds off, so this second decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
