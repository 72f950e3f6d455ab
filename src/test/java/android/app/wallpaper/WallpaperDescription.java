// Stands in for API 36's android.app.wallpaper.WallpaperDescription, which Robolectric 4.18.1's ShadowWallpaperManager
// names in its method signatures but the sdk 35 android-all lacks: without it WallpaperManager fails to initialise.
package android.app.wallpaper;

public final class WallpaperDescription {
}
