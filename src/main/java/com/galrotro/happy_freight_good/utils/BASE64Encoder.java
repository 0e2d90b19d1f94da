package com.galrotro.happy_freight_good.utils;

import android.util.Base64;

/**
 * Base64 编码（交给 android.util.Base64）。结果不换行，可以直接放进 JSON 字符串。
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
