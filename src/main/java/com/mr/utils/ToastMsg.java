package com.mr.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {

    /**
     * type 1 shows a short toast, 2 a long one.
     */
    public static void mToastMsg(Context context, String msg, int type) {
        // Any type other than 2, including 0, gives a short toast.
        Toast.makeText(context, msg, type == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
