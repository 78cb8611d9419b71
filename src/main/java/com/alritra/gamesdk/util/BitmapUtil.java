package com.alritra.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes images at a reduced size, so that large files do not exhaust memory.
 */
public class BitmapUtil {

    /**
     * Longest side aimed at when the caller gives no size.
     */
    private static final int DEFAULT_SIZE = 480;

    public static Bitmap zipBitmap(String filePath) {
        return zipBitmap(filePath, DEFAULT_SIZE, DEFAULT_SIZE);
    }

    /**
     * Decodes the file sampled down by powers of two while it stays at least reqW x reqH; null
     * when the file is missing or not an image.
     */
    public static Bitmap zipBitmap(String filePath, int reqW, int reqH) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, with no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // For a missing or non-image file the bounds pass leaves no positive size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqW, reqH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    static int sampleSize(int width, int height, int reqW, int reqH) {
        int sample = 1;
        // Doubles while both halved sides still reach the request: 2000x1500 with 480x480 gives 2
        // (1000x750), since 4 would make the height 375. A picture already smaller than the
        // request gives 1.
        while (width / (sample * 2) >= reqW && height / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The drawable of that name as a bitmap; null when there is none.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap zipBitmap(Context ctx, String drawableName) {
        int id = ResourceUtil.getDrawableId(ctx, drawableName);
        // 0 means there is no drawable of that name.
        if (id == 0) {
            return null;
        }
        Drawable drawable = ctx.getResources().getDrawable(id);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size, such as a plain color, is drawn at 120x120
        // (DEFAULT_SIZE / 4).
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE / 4;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE / 4;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
