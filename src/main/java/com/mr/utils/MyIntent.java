/*
 * Starts the given activity class from the given activity, passing no extras.
 */
package com.mr.utils;

import android.app.Activity;
import android.content.Intent;

public class MyIntent {

    public static void Goto(Activity activity, Class<?> mClass) {
        activity.startActivity(new Intent(activity, mClass));
    }
}
