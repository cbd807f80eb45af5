/*
 * Creates files and directories on external storage, rooted at ROOT_PATH. open creates any missing
 * parent directories and then an empty file. createDir creates a directory tree. Init checks that
 * storage is mounted before creating the root, and otherwise shows an error dialog through Utils.
 */
package com.renrevo.zhuanshouhui.widget;

import android.content.Context;
import android.os.Environment;

import com.renrevo.zhuanshouhui.R;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	
	public static String ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	// 打开文件
	public static File open(File file) {

		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				// If creating the file fails, open returns null, so callers must check for it; a
				// file that already exists is returned untouched.
				file = null;
				e.printStackTrace();
			}
			
		}
		return file;
	}

	public static File open(String path) {
		return open(new File(path));
	}

	// 创建目录
	public static File createDir(File dir) {

		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static File createDir(String path) {

		File dir = new File(path);
		return createDir(dir);
	}
	
	// 创建根目录
	public static boolean Init(Context mContext) {
		boolean result = true;
		String status = Environment.getExternalStorageState(); // 获取状态
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否存在SD卡

				
				result &= createDir(ROOT_PATH) != null;
			

		} else {
			// 没有SD卡
			Utils.onCreatDialog(mContext, Utils.ERROR_DIALOG, mContext
					.getResources().getString(R.string.hello));
		
		}
		
		return result;
	}
	
}
