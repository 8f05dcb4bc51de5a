/*
 * Reads the saved user id from private preferences and compresses bitmaps to PNG bytes. The
 * USER_INFO and USER_ID keys are shared with LoginActivity, which writes the id.
 */
package com.welvirix.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Tools {
    //用户信息的存储位置
    public static final String USER_INFO = "user_info";
    public static final String USER_ID = "user_id";

    //读取已保存的用户id，没有则为"0"
    public static void getUserInfo(Context context, StringBuilder userId, StringBuilder firstLogin) {
        SharedPreferences preferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        userId.append(preferences.getString(USER_ID, "0"));
        // Both builders are appended to, so callers must pass empty ones. firstLogin becomes "1"
        // when no id is stored or the stored id is "0", and "0" otherwise.
        firstLogin.append(userId.toString().equals("0") ? "1" : "0");
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // After recycle the caller can no longer use bmp; the bytes were already written to
        // output.
        if (needRecycle)
            bmp.recycle();
        return output.toByteArray();
    }
}
