/*
 * Tests FileUtil and Utils against a bare Robolectric activity: file and folder creation, the
 * storage check in Init, the three dialog kinds, bitmap recycling and saving a picture.
 * FileUtil.ROOT_PATH is a static field that each test points into its own temporary folder before
 * use, so Init and savePic write only there.
 */
package com.renrevo.zhuanshouhui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.renrevo.zhuanshouhui.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before every test because the field is static and would otherwise keep the previous
		// test's value.
		FileUtil.ROOT_PATH = tmp.getRoot().getPath() + "/sdcard";
	}

	private static ShadowAlertDialog latestDialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void openMakesTheFileAndItsFoldersAndCreateDirTheFolder() {
		// Both overloads of open create any missing parent folders as well as the file, and
		// createDir makes the whole chain of folders.
		File file = FileUtil.open(new File(tmp.getRoot(), "a/b/c.txt"));
		assertTrue(file.isFile());
		assertTrue(FileUtil.open(tmp.getRoot() + "/d/e.txt").isFile());
		assertTrue(FileUtil.createDir(new File(tmp.getRoot(), "f/g")).isDirectory());
		assertTrue(FileUtil.createDir(tmp.getRoot() + "/h").isDirectory());
	}

	@Test
	public void initMakesTheRootWhenMountedAndOtherwiseShowsTheNoCardError() {
		// With storage removed, Init creates no root and shows the error dialog with the
		// R.string.hello text.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FileUtil.Init(activity);
		assertFalse(new File(FileUtil.ROOT_PATH).exists());
		assertEquals("错误", latestDialog().getTitle());
		assertEquals(activity.getString(R.string.hello), latestDialog().getMessage());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted, Init returns true and the root folder exists.
		assertTrue(FileUtil.Init(activity));
		assertTrue(new File(FileUtil.ROOT_PATH).isDirectory());
	}

	@Test
	public void errorAndSuccessDialogsShowTheirTitleAndMessage() {
		Utils.onCreatDialog(activity, Utils.ERROR_DIALOG, "坏了");
		assertEquals("错误", latestDialog().getTitle());
		assertEquals("坏了", latestDialog().getMessage());
		Utils.onCreatDialog(activity, Utils.SUC_DIALOG, "好了");
		assertEquals("成功", latestDialog().getTitle());
		assertEquals("好了", latestDialog().getMessage());
	}

	@Test
	public void exitDialogCancelOnlyClosesAndConfirmEndsTheApp() {
		Utils.onCreatDialog(activity, Utils.EXIT_DIALOG, "退出吗？");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", latestDialog().getTitle());
		// The click's dismissal is posted, so the looper is idled before checking. Cancel must
		// neither leave the dialog showing nor finish the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		Utils.onCreatDialog(activity, Utils.EXIT_DIALOG, "退出吗？");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Confirm both finishes the activity and kills the app's own process, which ShadowProcess
		// records instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void recycleTwiceIsHarmless() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Utils.Recycle(bitmap);
		// A second Recycle on an already recycled bitmap must not throw.
		Utils.Recycle(bitmap);
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void savePicWritesAJpegUnderTheRootAndIgnoresNull() {
		// The root is created first, as Init would do on a mounted card.
		FileUtil.createDir(FileUtil.ROOT_PATH);
		Utils.savePic(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "a.jpg");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding checks that the file is a real JPEG of the bitmap's width, 30 pixels.
		assertEquals(30, BitmapFactory.decodeFile(FileUtil.ROOT_PATH + "/a.jpg", options).getWidth());
		assertEquals("image/jpeg", options.outMimeType);
		// A null bitmap writes no file and throws nothing.
		Utils.savePic(null, "b.jpg");
		assertFalse(new File(FileUtil.ROOT_PATH, "b.jpg").exists());
	}
}
