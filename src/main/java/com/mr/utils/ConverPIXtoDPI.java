/*
 * Converts a dp length to whole screen pixels using the display's density; the int cast truncates,
 * so 1 dp at density 1.5 gives 1.
 */
package com.mr.utils;

import android.content.Context;
import android.util.TypedValue;

public class ConverPIXtoDPI {

    /**
     * dp to pixels for this screen.
     */
    public static int PIXtoDPI(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
