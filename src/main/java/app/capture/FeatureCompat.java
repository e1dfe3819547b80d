/*
 * Wraps the File-based ThumbnailUtils.createVideoThumbnail. The null signal means the call cannot
 * be cancelled, and read failures surface as IOException.
 */
package app.capture;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Size;

import java.io.File;
import java.io.IOException;

/** API 29 起的调用。 */
public final class FeatureCompat {
    public static Bitmap createVideoThumbnail(File file, Size size) throws IOException {
        return ThumbnailUtils.createVideoThumbnail(file, size, null);
    }
}
