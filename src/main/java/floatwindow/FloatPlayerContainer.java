package floatwindow;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** Holds the player in a float window and reports a finger's drags, leaving taps to its buttons. */
public class FloatPlayerContainer extends FrameLayout {
    public interface MoveListener {
        void onMove(int dx, int dy);
    }

    MoveListener moveListener;
    float lastX, lastY;

    public FloatPlayerContainer(Context context) {
        super(context);
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void setRound(int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius * getResources().getDisplayMetrics().density);
        setBackground(background);
        setClipToOutline(true);
    }

    // A move past the touch slop takes the gesture from the child that got the press.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getRawX();
            lastY = event.getRawY();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.hypot(event.getRawX() - lastX, event.getRawY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && moveListener != null) {
            moveListener.onMove((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
