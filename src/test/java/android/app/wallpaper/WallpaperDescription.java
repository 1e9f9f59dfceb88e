// Test-only stand-in for a class of Android 16. Robolectric 4.18.1's WallpaperManager shadow names
// it in its fields and methods, so on SDK 35, which lacks it, WallpaperManager could not load.
package android.app.wallpaper;

/**
 * No members are needed: loading requires only that the type exist.
 */
public final class WallpaperDescription {
}
