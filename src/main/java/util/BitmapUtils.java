/*
 * Turns a base64 string into a Bitmap by decoding the text to bytes and passing the whole array to
 * BitmapFactory.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Decodes a base64-encoded image; null when the bytes are not an image. */
    public static Bitmap decodeBitmap(String base64) {
        // Malformed base64 makes Base64.decode throw IllegalArgumentException, so the caller sees
        // an exception rather than null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
