/*
 * Opens the screen with photoName taken from a system property, then presses each button named in
 * the press property in turn. It prints the screen's state once at the start and again after every
 * press. After each press it waits for a pending picture and answers any crop request with an
 * accepted crop, so Clear and Set wallpaper finish as they would on a device. Button ids are
 * looked up from their names at run time.
 */
package com.renrevo.zhuanshouhui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the gallery that launches BbsImageShow with the extra photoName (and, for Set
 * wallpaper, its crop screen), then prints what the screen shows. Robolectric plays Android.
 * mvn -q test -Dtest=Start [-DphotoName=images/placeholder.png] [-Dpress=clear,savephoto,setwall,close]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * The views whose visibility is printed, in this order, after "showing:".
	 */
	private static final String[] VIEWS = { "loadDetailNews_progress", "close", "clear", "savephoto",
			"setwall" };

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsImageShow.class)
				.putExtra("photoName", System.getProperty("photoName", "images/placeholder.png"));
		BbsImageShow screen = Robolectric.buildActivity(BbsImageShow.class, intent).setup().get();
		show(screen, "started");
		// An unset press property splits into one empty name, which is skipped below, so only the
		// start line prints.
		for (String press : System.getProperty("press", "").split(",")) {
			if (press.isEmpty()) {
				continue;
			}
			Thread.sleep(1000); // a person's pace: Save names its file by the second
			View button = screen.findViewById(screen.getResources().getIdentifier(press, "id", screen.getPackageName()));
			// A hidden button is reported and not clicked, since a person could not press it
			// either.
			if (button.getVisibility() != View.VISIBLE) {
				System.out.println("cannot press " + press + ": it is hidden");
				continue;
			}
			button.performClick();
			ImageView ivbig = screen.findViewById(R.id.ivbig);
			// The wait only runs while the big view is empty, capped at 250 rounds of 20 ms, about
			// 5 seconds. A view that already has a picture is printed at once.
			for (int i = 0; i < 250 && ivbig.getDrawable() == null; i++) {
				Thread.sleep(20); // the clearer copy is on its way
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Taking the next started intent consumes it, so each crop request is answered once.
			ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
			if (crop != null) {
				cropFor(screen, crop);
			}
			show(screen, "pressed " + press);
		}
	}

	/** The gallery's crop screen: the saved picture, scaled to outputX by outputY. */
	private static void cropFor(BbsImageShow screen, ShadowActivity.IntentForResult crop) {
		// Decodes the file the request names and scales it to exactly outputX by outputY, whatever
		// its own aspect ratio.
		Bitmap saved = BitmapFactory.decodeFile(crop.intent.getData().getPath());
		Bitmap data = Bitmap.createScaledBitmap(saved, crop.intent.getIntExtra("outputX", 0),
				crop.intent.getIntExtra("outputY", 0), true);
		System.out.println("crop asked for " + crop.intent.getData());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", data));
	}

	private static void show(BbsImageShow screen, String after) throws Exception {
		StringBuilder line = new StringBuilder(after + ": ");
		Drawable picture = ((ImageView) screen.findViewById(R.id.ivbig)).getDrawable();
		if (picture == null || picture.getIntrinsicWidth() <= 0) {
			line.append("no picture");
		} else {
			Bitmap shown = BbsImageShow.drawableToBitmap(picture);
			// The path is relative to the working directory and is overwritten at each step, so
			// the file always holds the last picture printed.
			try (FileOutputStream out = new FileOutputStream("target/shown.png")) {
				shown.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The centre pixel prints as ARGB hex; for example, opaque blue 0xFF0000FF prints as
			// ff0000ff.
			line.append("picture " + shown.getWidth() + "x" + shown.getHeight() + ", centre #"
					+ Integer.toHexString(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2))
					+ " (in target/shown.png)");
		}
		line.append("; ads: " + ((LinearLayout) screen.findViewById(R.id.miniAdLinearLayout)).getChildCount());
		line.append("; showing:");
		for (String name : VIEWS) {
			View view = screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
			if (view.getVisibility() == View.VISIBLE) {
				line.append(" " + name);
			}
		}
		// String.valueOf turns a missing toast into "null", and line breaks are flattened to keep
		// one line per step.
		line.append("; toast: " + String.valueOf(ShadowToast.getTextOfLatestToast()).replace("\n", " "));
		try (ParcelFileDescriptor file = WallpaperManager.getInstance(screen).getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
			// getWallpaperFile gives null while no wallpaper is set, which try-with-resources
			// allows, and that case prints as unchanged.
			Bitmap wallpaper = file == null ? null : BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
			line.append("; wallpaper: " + (wallpaper == null ? "unchanged" : wallpaper.getWidth() + "x" + wallpaper.getHeight()));
		}
		line.append(screen.isFinishing() ? "; finished" : "");
		System.out.println(line);
	}
}
