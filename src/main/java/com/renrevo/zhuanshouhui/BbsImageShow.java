/*
 * Shows one image from the app's assets full screen and lets the user swap it for a copy fetched
 * over the network, save whatever is displayed as a PNG, or crop that PNG and make it the
 * wallpaper. onCreate records the screen size, inflates the layout and calls findview, which loads
 * the asset and wires every button. Saving goes from the ImageView's current drawable through
 * drawableToBitmap into saveToFile, driven by savePhoto. The wallpaper path saves first, then
 * passes the static photoPath to the crop intent, and onActivityResult applies the returned
 * bitmap.
 */
package com.renrevo.zhuanshouhui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.waps.AppConnect;
import com.waps.MiniAdView;
import com.renrevo.zhuanshouhui.widget.AsyncImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 图片展示Activity用于显示图片详细和进行一些设置
 */
public class BbsImageShow extends Activity {
	/**
	 * Pixel size of the display, filled in onCreate and read by getPhotoPickIntent to size the
	 * crop output; being static, the values are shared by all instances.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	// 保存的图片文件路径
	private static String photoPath;

	// 请求码
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	private ImageView bigImage;
	private Bitmap bitmap;
	private Button savePhoto, setWall, close, clear;
	private ProgressBar loading;

	private final String imageDir = "images";
	/**
	 * Asset path taken from the "photoName" extra; it is also split to build the remote image URL.
	 */
	private String imgSrc;

	private String[] parts;

	private AssetManager assetManager;
	/**
	 * Whatever the loader returns right away, which may be null while a download is still pending.
	 */
	private Drawable asyncDrawable = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels;
		assetManager = getAssets();
		// Has to run before setContentView, because Android rejects window features requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showphoto);
		// Called after setContentView, since it looks up views in the inflated layout.
		findview();

		// 设置智能广告属性
		AppConnect.getInstance(this).setAdBackColor(
				Color.argb(50, 120, 240, 120));
		AppConnect.getInstance(this).setAdForeColor(Color.YELLOW);
		LinearLayout miniLayout = (LinearLayout) findViewById(R.id.miniAdLinearLayout);
		new MiniAdView(this, miniLayout).DisplayAd(10);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/** 加载控件 */
	private void findview() {
		loading = (ProgressBar) this.findViewById(R.id.loadDetailNews_progress);
		savePhoto = (Button) this.findViewById(R.id.savephoto);
		setWall = (Button) this.findViewById(R.id.setwall);
		close = (Button) this.findViewById(R.id.close);
		imgSrc = getIntent().getStringExtra("photoName");
		// If the asset cannot be opened, getAssetStream logs the error and returns null instead of
		// throwing.
		Bitmap picture = getAssetBitmap(imgSrc);
		bigImage = (ImageView) this.findViewById(R.id.ivbig);
		bigImage.setImageBitmap(picture);
		close.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		clear = (Button) this.findViewById(R.id.clear);
		clear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				bigImage.setVisibility(View.GONE);
				// Assumes imgSrc holds at least one "/": "pics/a.jpg" gives parts[1] = "a.jpg",
				// which is appended to the server base URL.
				parts = imgSrc.split("/");
				System.out.println("Str" + parts[1]);
				String url="http://www.demo-server.example/zhuanshouhui/"+parts[1];
				System.out.println("url" + url);
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				// The callback fires once the download finishes, sets the drawable on the view it
				// is handed, and hides the spinner.
				asyncDrawable = asyncImageLoader.loadDrawable(
						url, bigImage,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {

								imageView.setImageDrawable(imageDrawable);
								loading.setVisibility(View.GONE);

							}

						});
				bigImage.setVisibility(View.VISIBLE);
				// A non-null return means the drawable is already available, so the spinner hides
				// now. Otherwise the callback hides it.
				if (asyncDrawable != null) {
					loading.setVisibility(View.GONE);
				}
				// When the result is null, this clears the view until the callback fills it in.
				bigImage.setImageDrawable(asyncDrawable);
				savePhoto.setVisibility(View.VISIBLE);
				setWall.setVisibility(View.VISIBLE);
			}
		});

		savePhoto.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				loading.setVisibility(View.GONE);
				savePhoto();
			}

		});

		setWall.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 保存图片，然后裁剪并设为壁纸
				savePhoto();
				if (photoPath != null) {
					getPhotoPickIntent();
				}
			}
		});

	}

	/** 通过Intent打开"图库"开始裁剪 */
	public void getPhotoPickIntent() {
		// The crop activity receives the PNG just written by savePhoto as a file URI.
		Uri uri = Uri.parse("file://" + photoPath);
		// 此方法属于隐式调用
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true"); // 允许剪切
		intent.putExtra("aspectX", 1); // X方向上的比例
		intent.putExtra("aspectY", 1); // Y方向上的比例
		intent.putExtra("outputX", 2 * screenWidth);// 裁剪区的宽
		intent.putExtra("outputY", screenHeight);// 裁剪区的高

		// Asks for the cropped image back as a Bitmap in the "data" extra, which onActivityResult
		// reads.
		intent.putExtra("return-data", true); // 将数据保留在Bitmap中返回
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA); // 请求码为PHOTO_PICKED_WITH_DATA
	}

	/** 把ImageVIew里的图片保存到手机指定目录中 */
	private void savePhoto() {
		// Only FileNotFoundException is caught; saveToFile uses it both for an existing file and
		// for an empty view.
		try {
			// 首先判断SD卡是否准备就绪
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 获取手机中类型为PICTURES的公共目录来保存图片
				File sdDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				sdDir.mkdirs();

				// 用当前时间（精确到秒）拼成文件名
				Calendar calendar = Calendar.getInstance();
				// Fields are joined with no separators or padding, so two saves in the same second
				// produce the same name, and saveToFile refuses the second one.
				String picName = "" + calendar.get(Calendar.YEAR)
						+ calendar.get(Calendar.MONTH)
						+ calendar.get(Calendar.DAY_OF_MONTH)
						+ calendar.get(Calendar.HOUR_OF_DAY)
						+ calendar.get(Calendar.MINUTE)
						+ calendar.get(Calendar.SECOND) + ".png";
				photoPath = sdDir.getPath() + "/" + picName;
				saveToFile(photoPath);
				System.out.println("保存成功！" + "\n" + "文件保存在：" + photoPath);
				Toast.makeText(this, "保存成功！" + "\n" + "文件保存在：" + photoPath,
						Toast.LENGTH_LONG).show();
			} else {
				// 手机SD卡没有准备好！
				photoPath = null;
				System.out.println("SD卡未准备好！");
				Toast.makeText(this, "SD卡未准备好！", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			photoPath = null;
			System.out.println("保存失败！" + "\n");
			Toast.makeText(this, "保存失败！" + "\n" + e, Toast.LENGTH_LONG).show();
		}
	}

	/** 回调返回图片结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed crop leaves the wallpaper unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// 裁剪返回的图片
			Bitmap photo = data.getParcelableExtra("data");
			// 设置图片为手机的壁纸

			try {
				this.setWallpaper(photo);
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * 保存图片从ImageView到手机指定目录
	 * 
	 * @param filename
	 * @throws FileNotFoundException
	 */
	public void saveToFile(String filename) throws FileNotFoundException {
		File file = new File(filename);
		// An existing file is never overwritten, and nothing is saved while bigImage is empty;
		// savePhoto reports both as a failed save.
		if (file.exists()) {
			throw new FileNotFoundException("文件：" + filename + " 已存在！");
		} else if (bigImage.getDrawable() == null) {
			throw new FileNotFoundException("没有图片");
		} else {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Whatever bigImage currently shows is saved, whether it is the asset image or the
				// downloaded one; Android ignores the quality value 50 for lossless PNG.
				drawableToBitmap(bigImage.getDrawable()).compress(
						Bitmap.CompressFormat.PNG, 50, fos);
			} finally {
				// The stream is closed even when compress throws.
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从assets里读取图片
	 * 
	 * @param imageName
	 *            图片名字
	 * @return
	 */
	public Bitmap getAssetBitmap(String imageName) {
		// When the stream is null, the close step is skipped.
		InputStream inputStream = getAssetStream(imageName);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/***
	 * Drawable 转换 Bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables that are not fully opaque get ARGB_8888 so their alpha survives; opaque ones
		// use RGB_565, which takes two bytes per pixel.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		int width = drawable.getIntrinsicWidth();// 获取drwable的宽
		int height = drawable.getIntrinsicHeight();// 获取drwable的高
		System.out.println("宽高为" + width + "" + height);
		// The bitmap matches the drawable's intrinsic size, for example 200x100 yields a 200x100
		// bitmap, and setBounds makes the drawing fill it.
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/***
	 * 得到assets 路径下图片的流
	 * 
	 * @param imageName
	 *            图片名字
	 * @return InputStream 图片流
	 */
	public InputStream getAssetStream(String imageName) {
		InputStream ris = null;// InputStream 图片文件流
		try {
			// Returns null on failure, so every caller has to allow for a null stream.
			ris = assetManager.open(imageName);// 图片流
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ris;
	}

}
