package com.alritra.gamesdk.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the package of the given context, where the host's
 * build merges them. A missing resource gives 0, and a missing string gives "".
 */
public class ResourceUtil {

    private static int getIdentifier(Context ctx, String name, String type) {
        if (ctx == null || name == null) {
            return 0;
        }
        // getIdentifier gives 0 when no resource of that name and type exists.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static String getString(Context ctx, String name) {
        int id = getIdentifier(ctx, name, "string");
        // Asking for id 0 would throw Resources.NotFoundException, hence the check.
        return id == 0 ? "" : ctx.getString(id);
    }

    public static int getStringId(Context ctx, String name) {
        return getIdentifier(ctx, name, "string");
    }

    /**
     * The dimension in pixels, 0 when it is missing.
     */
    public static int getDimens(Context ctx, String name) {
        int id = getIdentifier(ctx, name, "dimen");
        // Fractional sizes are rounded to whole pixels.
        return id == 0 ? 0 : ctx.getResources().getDimensionPixelSize(id);
    }

    public static int getLayoutId(Context ctx, String name) {
        return getIdentifier(ctx, name, "layout");
    }

    public static int getId(Context ctx, String name) {
        return getIdentifier(ctx, name, "id");
    }

    public static int getDrawableId(Context ctx, String name) {
        return getIdentifier(ctx, name, "drawable");
    }
}
