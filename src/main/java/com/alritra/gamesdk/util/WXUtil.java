package com.alritra.gamesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails of local pictures for upload.
 */
public class WXUtil {

    /**
     * The picture scaled to cover width x height keeping its ratio, and cut to exactly that size
     * when crop is set; null when it can't be decoded.
     */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        // Note that height comes before width.
        if (path == null || height <= 0 || width <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read; no pixels are allocated, and decodeFile
        // returns null.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Covering takes the larger ratio and fitting the smaller. A 400x300 picture aimed at
        // 100x100 gives 133x100 with crop and 100x75 without.
        double scale = crop
                ? Math.max(width / (double) options.outWidth, height / (double) options.outHeight)
                : Math.min(width / (double) options.outWidth, height / (double) options.outHeight);
        // Each side is at least 1 pixel, as a bitmap can't have a zero side.
        int newW = Math.max(1, (int) (options.outWidth * scale));
        int newH = Math.max(1, (int) (options.outHeight * scale));
        options.inSampleSize = BitmapUtil.sampleSize(options.outWidth, options.outHeight, newW, newH);
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // The exact size is set here, whatever inSampleSize did. createScaledBitmap may return the
        // same object, and recycling it then would break the result.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, newW, newH, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        if (!crop) {
            return scaled;
        }
        // For example, 133x100 cut to 100x100 starts at x 16, y 0.
        int x = Math.max(0, (newW - width) / 2);
        int y = Math.max(0, (newH - height) / 2);
        // Truncation can leave newW one short of width, e.g. 99.99 becomes 99; min keeps the cut
        // inside the scaled bitmap.
        Bitmap cropped = Bitmap.createBitmap(scaled, x, y, Math.min(width, newW), Math.min(height, newH));
        if (cropped != scaled) {
            scaled.recycle();
        }
        return cropped;
    }

    /**
     * The bitmap as JPEG bytes; the bitmap is recycled afterwards when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha, so transparency is lost. compress must finish before the recycle
        // below.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
