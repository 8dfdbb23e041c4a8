/*
 * Reports whether the screen's height or width, measured in density-independent pixels, reaches
 * 400.
 */
package com.mr.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CheckUtility {
    /**
     * Pixels are divided by density to get dp, and only the dimension asked for is computed. For
     * example, a width of 1080 px at density 2.75 gives about 392.7 dp, so the method returns
     * false. The 400 threshold is inclusive.
     */
    public static boolean isChangeSize(Context mContext, boolean isHeight) {
        //Check Phone Height and Width
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        Float dpHeight = null, dpWidth = null;
        try {
            if (isHeight) {
                dpHeight = displayMetrics.heightPixels / displayMetrics.density;
            } else {
                dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isHeight) {
            if (dpHeight >= 400) {
                return true;
            } else {
                return false;
            }
        } else {
            if (dpWidth >= 400) {
                return true;
            } else {
                return false;
            }
        }
    }

}
