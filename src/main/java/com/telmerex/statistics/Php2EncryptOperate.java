package com.telmerex.statistics;

import android.util.Base64;

/**
 * Encodes an upload for the operate endpoint as Base64 text, which the server decodes.
 */
public class Php2EncryptOperate {

	public static String encryptByteArr(final byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
