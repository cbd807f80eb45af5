/*
 * Shared UI and bitmap helpers: onCreatDialog builds and immediately shows an alert chosen by
 * dialog id, Recycle frees a bitmap's pixels, and savePic writes a bitmap as a JPEG under
 * FileUtil.ROOT_PATH.
 */
package com.renrevo.zhuanshouhui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Utils {
	public static final int ERROR_DIALOG = 1;// 错误对话框
	public static final int EXIT_DIALOG = 2;
	public static final int LOGOUT_DIALOG = 3;
	public static final int SUC_DIALOG = 4;

	public static AlertDialog.Builder onCreatDialog(final Context mContext, int dialogId,
			String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

		DialogInterface.OnClickListener onClick = null;
		// Ids other than the three handled cases show nothing and return the bare builder;
		// LOGOUT_DIALOG is one of these.
		switch (dialogId) {
		case ERROR_DIALOG:

			dialog.setTitle("错误").setMessage(msg).setPositiveButton("确定",
					onClick).create().show();
			break;
		case SUC_DIALOG:

			dialog.setTitle("成功").setMessage(msg).setPositiveButton("确定",
					onClick).create().show();
			break;
			
		case EXIT_DIALOG:
			// The exit confirmation needs mContext to be an Activity, or the cast fails; it
			// finishes that Activity and then ends the whole process.
			onClick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					
					((Activity) mContext).finish();
					System.gc();
					android.os.Process.killProcess(android.os.Process.myPid() );
				}
			};

			dialog.setTitle("退出").setMessage(msg).setPositiveButton("确定",
					onClick).setNegativeButton("取消", null).create().show();
			break;
		}

		return dialog;
	}

	public static void Recycle(Bitmap bmp){
		if (!bmp.isRecycled()) {
			bmp.recycle();
			System.gc();
		}
	}
	
	public static void savePic(Bitmap bmp, String picName) {
		if (bmp != null) {
			// FileOutputStream replaces any existing file of that name; quality 80 trades size for
			// detail, and failures are only logged.
			File targetFile = new File(FileUtil.ROOT_PATH + "/" + picName);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(targetFile));
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
	
}
