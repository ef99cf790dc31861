/*
 * Moves and removes the player's float window. As the container's MoveListener, onMove adds each
 * drag step to params and hands the window manager new layout params built from them, so params
 * and container must be set before a drag arrives. close chooses how to remove the container by
 * where it hangs: through parentView when it is that view's child, otherwise through the window
 * manager.
 */
package floatwindow;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

/** The player's float window: a system overlay, or a view inside parentView; it moves with a drag. */
public class FloatWindowController implements FloatPlayerContainer.MoveListener {
    public Context context;
    public ViewGroup parentView;
    /**
     * Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older releases use
     * TYPE_PHONE.
     */
    public int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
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
