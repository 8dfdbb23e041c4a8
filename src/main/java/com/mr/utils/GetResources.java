/*
 * Resolves a color resource id to a packed color int through ContextCompat.
 */
package com.mr.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class GetResources {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
