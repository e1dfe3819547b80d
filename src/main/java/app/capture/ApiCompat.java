/*
 * Builds the empty PackageInfoFlags value, with no flags set, for PackageManager lookups.
 */
package app.capture;

import android.content.pm.PackageManager;

/** API 33 起的调用。 */
public final class ApiCompat {
    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
