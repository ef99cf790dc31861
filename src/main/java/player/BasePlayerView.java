/*
 * Owns one MediaItem, the decoder object that plays it and the TextureView picture it draws into,
 * and reports state, aspect ratio and control taps through eventDispatcher. play() is the state
 * machine. From idle, completed or failed it calls prepare() to build the media and the float
 * controller, moves to 1 and starts media.prepare. The decoder later calls onPrepared, which
 * applies the speed, re-measures the picture and moves to 2 or 3 depending on playWhenReady. The
 * texture's surface is kept in surface and passed to media whenever either one appears.
 * exitFloatMode moves videoContainer back from the float container and returns to mode 101.
 */
package player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

import floatwindow.FloatParams;
import floatwindow.FloatWindowController;
import media.DecodeMediaPlayer;

/**
 * Plays one MediaItem. States: 0 idle, 1 preparing, 2 playing, 3 paused, 5 completed, 16 failed.
 * Modes: 101 in place, 102 system float window, 103 float inside the activity.
 * Aspect ratios: 0 fit, 1 fill, 2 the video's size, 3 stretch, 4 16:9, 5 4:3, 100 fit (the start).
 */
public class BasePlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /** Hands each report on to the listeners. */
    public static class EventDispatcher implements PlayerEventListener {
        /**
         * LinkedHashSet calls listeners in the order they were added and ignores a listener added
         * twice.
         */
        public Set<PlayerEventListener> listeners = new LinkedHashSet<>();

        @Override
        public void onPlayerEvent(int state) {
            for (PlayerEventListener listener : listeners) listener.onPlayerEvent(state);
        }

        @Override
        public void onControlClick(int event, Integer... args) {
            for (PlayerEventListener listener : listeners) listener.onControlClick(event, args);
        }

        @Override
        public void onAspectRatioChanged(int ratio) {
            for (PlayerEventListener listener : listeners) listener.onAspectRatioChanged(ratio);
        }
    }

    public EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * prepare() builds media through this class's no-argument constructor, so a replacement class
     * needs one.
     */
    public Class<? extends DecodeMediaPlayer> decodeMedia = DecodeMediaPlayer.class;
    public DecodeMediaPlayer media;
    public MediaItem item;
    /**
     * aspectRatio 100 matches none of the special cases in onMeasure, so it measures like fit.
     */
    public int state, mode = 101, aspectRatio = 100;
    public boolean playWhenReady;
    public float speed = 1.0f;
    public FloatWindowController floatController;
    public FrameLayout videoContainer;
    public Surface surface;
    // Sizes itself to the aspect ratio inside whichever parent holds videoContainer.
    public final TextureView picture = new TextureView(getContext()) {
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
            // With no prepared video both sides are 0; 0/0 gives NaN, ratio > 0 fails, and the
            // picture keeps the offered size unless 16:9 or 4:3 is chosen.
            int videoWidth = media != null && media.prepared ? media.player.getVideoWidth() : 0;
            // The height is read only once a width is known, so media.player is touched only for a
            // prepared item.
            int videoHeight = videoWidth > 0 ? media.player.getVideoHeight() : 0;
            float ratio = aspectRatio == 4 ? 16f / 9 : aspectRatio == 5 ? 4f / 3 : videoWidth / (float) videoHeight;
            // Worked example, a 1920x1080 video offered 1000x1000: the ratio is 1.78, fit gives
            // 1000x562, fill gives 1777x1000, 2 gives 1920x1080, and stretch (3) keeps 1000x1000.
            if (aspectRatio == 2 && videoWidth > 0) {
                width = videoWidth;
                height = videoHeight;
            } else if (aspectRatio != 3 && ratio > 0) {
                // Fit shrinks the side that would overflow; fill (1) grows the other one instead.
                if ((width > height * ratio) == (aspectRatio == 1)) height = (int) (width / ratio);
                else width = (int) (height * ratio);
            }
            setMeasuredDimension(width, height);
        }
    };

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picture.setSurfaceTextureListener(this);
    }

    /** Makes the media of decodeMedia's class and the float controller, where they are missing. */
    public void prepare() {
        // Rebuilds when there is no decoder or decodeMedia has changed; the old decoder is
        // released first, so its MediaPlayer is freed.
        if (media == null || media.getClass() != decodeMedia) {
            if (media != null) media.release();
            try {
                media = decodeMedia.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class without an accessible no-argument constructor surfaces here as an
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
            media.view = this;
        }
        if (floatController == null) {
            // The in-activity float parent is the activity's content frame, reached through the
            // view's possibly wrapped context.
            ViewGroup content = OrientationHelper.findActivity(getContext()).findViewById(android.R.id.content);
            floatController = new FloatWindowController(getContext().getApplicationContext(), content);
        }
    }

    public void setDecodeMedia(Class<? extends DecodeMediaPlayer> decodeMedia) {
        this.decodeMedia = decodeMedia;
    }

    public void setPlayListener(PlayerEventListener listener) {
        eventDispatcher.listeners.add(listener);
    }

    /**
     * Only the first item is kept, and an empty array throws; re-applying the current ratio makes
     * the picture re-measure and listeners hear the ratio.
     */
    public void setUp(MediaItem... items) {
        item = items[0];
        setAspectRatio(aspectRatio);
    }

    public void setAspectRatio(int ratio) {
        aspectRatio = ratio;
        picture.requestLayout();
        eventDispatcher.onAspectRatioChanged(ratio);
    }

    /** Prepares the item from idle, completed or failed; pauses while playing, resumes while paused. */
    public void play() {
        // Without an item every press is ignored.
        if (item == null) return;
        // Completed and failed restart with a fresh prepare; preparing (1) matches no branch, so
        // presses are ignored then.
        if (state == 0 || state == 5 || state == 16) {
            prepare();
            setState(1);
            media.prepare(item);
        } else if (state == 2) {
            media.player.pause();
            setState(3);
        } else if (state == 3) {
            media.player.start();
            setState(2);
        }
    }

    public void pause() {
        // Only a playing item pauses; calling play() in any other state would prepare or resume
        // instead.
        if (state == 2) play();
    }

    public void release() {
        if (media != null) media.release();
        setState(0);
    }

    public void onPrepared() {
        // Each prepare builds a new MediaPlayer, so the chosen speed is applied again here; a
        // refusal is ignored.
        media.setSpeed(speed);
        // The video size is known only now, so the picture measures again with it.
        picture.requestLayout();
        if (playWhenReady) {
            media.player.start();
            setState(2);
        } else {
            setState(3);
        }
    }

    public void setState(int state) {
        // A state equal to the current one is not reported, so listeners see each change once.
        if (this.state == state) return;
        this.state = state;
        eventDispatcher.onPlayerEvent(state);
    }

    public void updateMode(int state, int mode) {
        // The mode is stored before setState, so an override running after super sees the new mode
        // even when the state is unchanged.
        this.mode = mode;
        setState(state);
    }

    public int getCurrentMode() {
        return mode;
    }

    public boolean isFloating() {
        return mode == 102 || mode == 103;
    }

    public FloatParams getFloatParams() {
        return floatController.params;
    }

    public void exitFloatMode() {
        // Needs a float window that was opened: closes it, then moves videoContainer back into
        // this view at full size.
        floatController.close();
        floatController.container.removeView(videoContainer);
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateMode(state, 101);
    }

    // The activity is gone: its float window goes too, and the item is freed.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // floatController is still null if prepare() never ran.
        if (floatController != null) floatController.close();
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface reaches media now if it exists; otherwise DecodeMediaPlayer.prepare picks it
        // up later from this field.
        setSurface(new Surface(texture));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        setSurface(null);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    void setSurface(Surface surface) {
        this.surface = surface;
        if (media != null) media.setSurface(surface);
    }
}
