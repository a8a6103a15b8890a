package sr.pago.sdk.utils;

import android.graphics.Bitmap;

public final class BitmapUtils {

    /**
     * Scales the bitmap so that its longer side is maxSide, keeping the aspect ratio.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int maxSide, boolean filter) {
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
