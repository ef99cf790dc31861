package floatwindow;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

/** The player's float window: a system overlay, or a view inside parentView; it moves with a drag. */
public class FloatWindowController implements FloatPlayerContainer.MoveListener {
    public Context context;
    public ViewGroup parentView;
    public int windowType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
    public FloatParams params, originalParams;
    public FloatPlayerContainer container;
    final WindowManagerHelper windowHelper = new WindowManagerHelper();

    public FloatWindowController(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    public WindowManagerHelper getWindowHelper() {
        return windowHelper;
    }

    @Override
    public void onMove(int dx, int dy) {
        if (!params.draggable) return;
        params.x += dx;
        params.y += dy;
        windowHelper.getWindowManager(context).updateViewLayout(container, windowHelper.createLayoutParams(windowType, params));
    }

    public void close() {
        if (container == null || !container.isAttachedToWindow()) return;
        if (container.getParent() == parentView) parentView.removeView(container);
        else windowHelper.getWindowManager(context).removeView(container);
    }
}
