// Stand-in for the utility library's toast helper under its obfuscated name: b(text) shows a short toast.
package com.blankj.utilcode.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    public static void b(CharSequence text) {
        try {
            // No caller hands this helper a context, so it takes the application from ActivityThread.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
