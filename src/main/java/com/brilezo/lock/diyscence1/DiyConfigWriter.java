/*
 * Serializes a DIY scene configuration to JSON with Gson and stores it on external storage as the
 * given name plus "_Config.ini", under the DockLock_Full/Scene1/Config directory. The result is
 * false when external storage is unavailable or when writing throws.
 */
package com.brilezo.lock.diyscence1;

import com.google.gson.Gson;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.telmerex.flocker.common.AppUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 用于保存DIY出来的场景作品相关配置信息
 */
public final class DiyConfigWriter {

	/**
	 * 功能说明： 生成并保存配置文件
	 * */
	public static boolean saveConfig(String diyName, JsonDiyConfig config) {
		return writeConfigFile(diyName, new Gson().toJson(config));
	}

	private static boolean writeConfigFile(String configName, String jsonContent) {
		if (AppUtils.isExternalStorageAvailable()) {
			configName += "_Config.ini";
			final File dirFile = AppUtils.getExternalDir("/DockLock_Full/Scene1/Config/");
			File configFile = new File(dirFile, configName);

			DataOutputStream dos;
			try {
				dos = new DataOutputStream(new FileOutputStream(configFile));
				// writeUTF prefixes the text with a two-byte length and uses modified UTF-8, so
				// the file must be read back with readUTF. Encoded JSON longer than 65535 bytes
				// throws, and the method then returns false.
				dos.writeUTF(jsonContent);
				dos.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
