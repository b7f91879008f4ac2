/*
 * Stand-in for an Android SDK 36 class that the SDK 35 Android jar lacks. Robolectric 4.18.1's
 * shadow of WallpaperManager names it in its methods, so without it WallpaperManager can't load
 * under Robolectric on SDK 35. Nothing calls it; tests only.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
