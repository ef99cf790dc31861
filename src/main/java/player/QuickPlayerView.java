package player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Adds the top and bottom controls, which hide by themselves a while after showing. */
public class QuickPlayerView extends BasePlayerView {
    /** Immersive sticky, fullscreen and hidden navigation, laid out behind both bars. */
    public static final int uiFlags = 5894;
    public boolean controlsEnabled, locked;
    public View topControls, bottomControls;
    final Runnable hideControls = () -> showControls(false);

    public QuickPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp() {
        if (controlsEnabled) refreshControls();
    }

    public void refreshControls() {
        showControls(true);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) showControls(false);
    }

    /** Reports 1001 with the new visibility; they don't show while locked or floating. */
    public void showControls(boolean show) {
        if (show && (locked || isFloating())) return;
        removeCallbacks(hideControls);
        if (show) postDelayed(hideControls, 3000);
        int visibility = show ? VISIBLE : GONE;
        if (topControls.getVisibility() == visibility) return;
        topControls.setVisibility(visibility);
        bottomControls.setVisibility(visibility);
        eventDispatcher.onControlClick(1001, visibility);
    }
}
