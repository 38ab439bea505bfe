/*
 * Re-encodes a picture file as a JPEG at fixed quality 50. Failures in decoding or writing are
 * logged rather than thrown.
 */
package net.zalvovan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
    private static final String TAG = "NativeUtil";
    private static final int QUALITY = 50;

    /**
     * Decodes the picture at fromPath and writes it to toPath as a JPEG of QUALITY. A file that
     * does not decode writes nothing.
     */
    public static void compressBitmap(String fromPath, String toPath) {
        // decodeFile loads the picture at full size, so memory use grows with its pixel count.
        Bitmap bitmap = BitmapFactory.decodeFile(fromPath);
        if (bitmap == null) {
            Log.e(TAG, "not a picture: " + fromPath);
            return;
        }
        // try-with-resources closes the stream on every path; a failed open or write is logged.
        try (FileOutputStream out = new FileOutputStream(toPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            Log.e(TAG, "compress failed: " + toPath, e);
        } finally {
            // Recycling in finally frees the pixels whether or not the write succeeded.
            bitmap.recycle();
        }
    }
}
