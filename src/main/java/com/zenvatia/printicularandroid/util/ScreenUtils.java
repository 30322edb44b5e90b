/*
 * Converts density-independent pixels to whole pixels and reads the screen's pixel size from a
 * context's display metrics.
 */
package com.zenvatia.printicularandroid.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * Without a context the system display metrics are used.
     */
    public static int getPxFormDp(Context context, float dp) {
        Resources resources = (context != null) ? context.getResources() : Resources.getSystem();
        // Rounds to the nearest pixel, so 10 dp at density 2.75 gives 27.5, which becomes 28.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static Point getScreenDimensionsInPixels(Context context) {
        // A null context has no fallback here, unlike the dp conversion above.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
