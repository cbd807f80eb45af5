package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a method signature, and
 * Android 15 lacks it, so WallpaperManager would not load; this empty class lets it load.
 */
public final class WallpaperDescription {
}
