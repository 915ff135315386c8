// Test-side shim, not part of the app: Robolectric 4.18.1's ShadowWallpaperManager names this
// Android 16 class, which the SDK 35 framework lacks; without it WallpaperManager (the lock screen's
// background) cannot load under the tests. Nothing uses its members.
package android.app.wallpaper;

public final class WallpaperDescription {
}
