package floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class WindowManagerHelper {
    /** A translucent window that takes no focus, of the params' size, centred and offset by x and y. */
    public WindowManager.LayoutParams createLayoutParams(int type, FloatParams params) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(params.width, params.height, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = params.x;
        layoutParams.y = params.y;
        return layoutParams;
    }

    public WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
