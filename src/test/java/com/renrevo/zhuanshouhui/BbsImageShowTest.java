/*
 * Drives the BbsImageShow screen the way the gallery does, through the extra photoName, and checks
 * the picture, the ad row, the visible buttons, and what Clear, Save, Set wallpaper and Close do.
 * Native graphics mode gives bitmaps real pixels, so the tests tell pictures apart by size and
 * colour: the asset is blue and 120 by 80, and the server's copy is red and 60 by 40. The Clear
 * test routes the JVM's HTTP through a local PictureServer, so the screen's own URL reaches a file
 * the test wrote.
 */
package com.renrevo.zhuanshouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import demoserver.PictureServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BbsImageShowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BbsImageShow screen;

	@Before
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen = open("placeholder.png");
	}

	/** As the gallery does: the asset path in the extra photoName. */
	private static BbsImageShow open(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsImageShow.class)
				.putExtra("photoName", "images/" + name);
		return Robolectric.buildActivity(BbsImageShow.class, intent).setup().get();
	}

	private boolean shows(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Reads the big ImageView through the screen's own drawableToBitmap, so the checks compare
	 * pixels rather than drawable types.
	 */
	private Bitmap shown() {
		return BbsImageShow.drawableToBitmap(((ImageView) screen.findViewById(R.id.ivbig)).getDrawable());
	}

	/**
	 * A loose test for blue, with blue above 150 and red below 100, rather than one exact colour
	 * value.
	 */
	private static boolean blue(int pixel) {
		return Color.blue(pixel) > 150 && Color.red(pixel) < 100;
	}

	@Test
	public void showsTheAssetTheAdAndOnlyCloseAndClear() {
		assertEquals(120, shown().getWidth());
		assertEquals(80, shown().getHeight());
		assertTrue(blue(shown().getPixel(60, 40)));
		// One child: the single text line that MiniAdView.DisplayAd adds to the layout.
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.miniAdLinearLayout)).getChildCount());
		assertTrue(screen.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(shows(R.id.close) && shows(R.id.clear));
		assertFalse(shows(R.id.savephoto) || shows(R.id.setwall) || shows(R.id.loadDetailNews_progress));
	}

	@Test
	public void clearShowsTheServersCopyOnceLoadedAndAtOnceOnTheNextPress() throws Exception {
		// Written under the asset's own name, placeholder.png, so the server answers the screen's
		// request for it, and in red so its pixels differ from the blue asset.
		Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(tmp.newFile("placeholder.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		HttpServer server = PictureServer.start(tmp.getRoot(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			screen.findViewById(R.id.clear).performClick();
			// Right after the press the old picture is gone, and the progress bar, Save and Set
			// wallpaper are visible while the download runs.
			assertNull(((ImageView) screen.findViewById(R.id.ivbig)).getDrawable());
			assertTrue(shows(R.id.loadDetailNews_progress) && shows(R.id.savephoto) && shows(R.id.setwall));
			// Polls for at most 250 rounds of 20 ms, about 5 seconds, and idles the main looper
			// each round so the picture posted from the download thread can reach the view.
			for (int i = 0; i < 250 && ((ImageView) screen.findViewById(R.id.ivbig)).getDrawable() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(Color.RED, shown().getPixel(30, 20));
			assertFalse(shows(R.id.loadDetailNews_progress));

			// A new screen's Clear must show red with no progress bar and no looper idling. The
			// picture therefore has to come from something kept past the first screen, not from a
			// second download.
			screen = open("placeholder.png");
			screen.findViewById(R.id.clear).performClick();
			assertEquals(Color.RED, shown().getPixel(30, 20));
			assertFalse(shows(R.id.loadDetailNews_progress));
		} finally {
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void saveWritesTheShownPictureAsPngAndToastsWhereOrThatStorageIsMissing() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		BbsImageShow loading = open("none.png"); // no picture yet: the save fails with a toast
		loading.findViewById(R.id.clear).performClick();
		loading.findViewById(R.id.savephoto).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败"));
		// With the card removed, Save on the asset screen must show only the missing-card toast
		// and write nothing to the Pictures folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		screen.findViewById(R.id.savephoto).performClick();
		assertEquals("SD卡未准备好！", ShadowToast.getTextOfLatestToast());
		assertFalse(pictures.exists() && pictures.list().length > 0);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is mounted, Save writes exactly one PNG whose path ends the toast, and
		// decoding it gives the full 120-pixel-wide blue asset.
		screen.findViewById(R.id.savephoto).performClick();
		File[] saved = pictures.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getPath()));
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath(), options);
		assertEquals("image/png", options.outMimeType);
		assertEquals(120, png.getWidth());
		assertTrue(blue(png.getPixel(60, 40)));

		// a second save in the same second fails with a toast
		screen.findViewById(R.id.savephoto).performClick();
		// Either result passes, since the clock may move to the next second between the two clicks
		// and give the second file its own name.
		assertTrue(pictures.list().length == 2 || ShadowToast.getTextOfLatestToast().startsWith("保存失败"));
	}

	@Test
	public void setWallpaperSavesAsksForACropAndSetsOnlyAnAcceptedOne() throws Exception {
		screen.findViewById(R.id.setwall).performClick();
		// The save that Set wallpaper makes first is the only file in Pictures, and the crop
		// request must point at it as a file URI.
		File saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()[0];
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("file://" + saved.getPath(), crop.intent.getDataString());
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		assertEquals(2 * metrics.widthPixels, crop.intent.getIntExtra("outputX", 0));
		assertEquals(metrics.heightPixels, crop.intent.getIntExtra("outputY", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		WallpaperManager wallpapers = WallpaperManager.getInstance(screen);
		// A cancelled crop must leave the system wallpaper unset, so getWallpaperFile still gives
		// null.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent().putExtra("data", green));
		assertNull(wallpapers.getWallpaperFile(WallpaperManager.FLAG_SYSTEM));

		// An accepted crop sets the returned 64 by 48 green bitmap as it is, checked by its width
		// and by the centre pixel at 32, 24.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", green));
		try (ParcelFileDescriptor file = wallpapers.getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
			Bitmap wallpaper = BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
			assertEquals(64, wallpaper.getWidth());
			assertEquals(Color.GREEN, wallpaper.getPixel(32, 24));
		}
	}

	@Test
	public void closeFinishesTheScreen() {
		screen.findViewById(R.id.close).performClick();
		assertTrue(screen.isFinishing());
	}
}
