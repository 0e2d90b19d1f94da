/*
 * Shows a bottom-anchored dialog whose three buttons all dismiss it; the camera and gallery
 * buttons start a picker for a result through the Activity given to setActivity. That Activity
 * must forward its onActivityResult to setActivityResult. setActivityResult decodes the picked
 * image or camera thumbnail, passes it through BitmapUtil.getBitmap, writes it as JPEG, stores it
 * in MyApp and then hands path and bitmap to the ReturnBitmapPath listener. setActivity must be
 * called before any tap or result, because launching, decoding and saving all go through that
 * Activity.
 */
package com.galrotro.happy_freight_good.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选图片的对话框：拍照或从相册选，经 setActivity 给的 Activity 启动；
 * 结果由该 Activity 的 onActivityResult 交给 setActivityResult，缩小后存进本对话框建的文件，
 * 放进 MyApp 的 CropResultBitmap（UpLoadPicture 从那里取图上传），再把文件路径和图片交给 ReturnBitmapPath。
 */
public class PictureDialog extends Dialog implements View.OnClickListener {
	/**
	 * Request codes used to start the pickers; setActivityResult only acts on these two, so the
	 * host can forward every result unfiltered.
	 */
	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_GALLERY = 102;
	/** 图片缩小后的最大边长 */
	private static final int MAX_SIZE = 800;

	private Activity activity;
	private ReturnBitmapPath listener;
	/** 本对话框建的图片文件，每次选图覆盖，deletePicture 删除 */
	private File pictureFile;

	public PictureDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_picture);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.btn_picture_camera).setOnClickListener(this);
		findViewById(R.id.btn_picture_gallery).setOnClickListener(this);
		findViewById(R.id.btn_picture_cancel).setOnClickListener(this);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setListener(ReturnBitmapPath listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the cancel button needs no branch of its own.
		dismiss();
		if (v.getId() == R.id.btn_picture_camera) {
			// 不传 EXTRA_OUTPUT：相机把图放在结果的 "data" 里，不必把本应用的文件路径交给别的应用
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else if (v.getId() == R.id.btn_picture_gallery) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(intent, REQUEST_GALLERY);
		}
	}

	/**
	 * 处理拍照或相册的结果；其他请求码、取消或取不到图片时什么也不做
	 */
	public void setActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another code, a cancel, or no Intent are ignored, so none of the later
		// steps run.
		if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)
				|| resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			bitmap = decodeUri(data.getData());
		} else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			// A camera started without EXTRA_OUTPUT returns only a small thumbnail Bitmap under
			// the "data" extra.
			Object extra = data.getExtras().get("data");
			if (extra instanceof Bitmap) {
				bitmap = (Bitmap) extra;
			}
		}
		if (bitmap == null) {
			return;
		}
		bitmap = BitmapUtil.getBitmap(bitmap, MAX_SIZE, MAX_SIZE);
		// The path is null if saving failed; the bitmap is still stored and the listener is still
		// called with that null path.
		String path = savePicture(bitmap);
		// The bitmap is stored in MyApp before the listener runs, so the listener can already read
		// it from there.
		MyApp.getInstance().setCropResultBitmap(bitmap);
		if (listener != null) {
			listener.returnBitmapPath(path, bitmap);
		}
	}

	/** 删除本对话框建的图片文件 */
	public void deletePicture() {
		if (pictureFile != null && pictureFile.exists()) {
			pictureFile.delete();
		}
	}

	/** 先按 MAX_SIZE 缩小采样再解码 */
	private Bitmap decodeUri(Uri uri) {
		// The first pass reads only the image size, and the second pass decodes with a
		// power-of-two sample size. For a 3000x2000 image, 1500 and 1000 are both at least 800, so
		// the scale becomes 2; then 750 is below 800 and the loop stops, giving a decode of about
		// 1500x1000.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int scale = 1;
			while (options.outWidth / (scale * 2) >= MAX_SIZE && options.outHeight / (scale * 2) >= MAX_SIZE) {
				scale *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把图片存为 JPEG，返回路径；存不了时返回 null */
	private String savePicture(Bitmap bitmap) {
		// The file is named once per dialog instance, so later picks overwrite the same file and
		// deletePicture removes only that one.
		if (pictureFile == null) {
			File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// getExternalFilesDir returns null when external storage is unavailable, so the app's
			// cache dir is used instead.
			if (dir == null) {
				dir = activity.getCacheDir();
			}
			dir.mkdirs();
			pictureFile = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
		}
		try {
			FileOutputStream out = new FileOutputStream(pictureFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return pictureFile.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ReturnBitmapPath {
		public void returnBitmapPath(String path, Bitmap bitmap);
	}
}
