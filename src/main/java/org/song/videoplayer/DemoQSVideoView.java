/*
 * Inflates qs_video_view, puts the TextureView picture into the layout's first child as
 * videoContainer, and binds the controls to the base-class fields. A tap on videoContainer toggles
 * the top and bottom controls, and the play button drives play(). Every other listened-to id goes
 * out through the dispatcher as 1005 with the view id, for a listener to act on. setUp writes the
 * first item's title into the top controls, setState swaps the play icon, and updateMode trades
 * the float bar for the controls.
 */
package org.song.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import player.MediaItem;
import player.QuickPlayerView;
import videoderdownloaderapp.mp4videodervideodownloader.R;

/** The player with this app's controls; a tap on one of the help_* views reports 1005 with its id. */
public class DemoQSVideoView extends QuickPlayerView implements View.OnClickListener {
    public ImageView playButton, repeatButton, aspectRatioButton, orientationButton;
    public TextView speedText;
    public View nextButton, lockView, floatBar;
    public boolean repeatEnabled;

    public DemoQSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.qs_video_view, this);
        // The layout's first child becomes videoContainer, the view that exitFloatMode moves back
        // into this view; the picture goes in at index 0, so children inflated with it draw over
        // the video.
        videoContainer = (FrameLayout) getChildAt(0);
        videoContainer.addView(picture, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        topControls = findViewById(R.id.title);
        bottomControls = findViewById(R.id.bottom);
        floatBar = findViewById(R.id.float_bar);
        playButton = findViewById(R.id.play);
        nextButton = findViewById(R.id.help_next);
        repeatButton = findViewById(R.id.help_repeat);
        aspectRatioButton = findViewById(R.id.help_aspect_ratio);
        speedText = findViewById(R.id.help_speed);
        orientationButton = findViewById(R.id.help_orientation);
        lockView = findViewById(R.id.help_unlock);
        videoContainer.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // All twelve help_* ids share this listener and reach the else branch of onClick.
        for (int id : new int[]{R.id.help_previous, R.id.help_next, R.id.help_repeat, R.id.help_aspect_ratio, R.id.help_speed, R.id.help_orientation,
                R.id.help_popup, R.id.help_lock, R.id.help_unlock, R.id.help_float_previous, R.id.help_float_close, R.id.help_float_next}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == videoContainer) {
            // Toggles by the top bar's visibility; showControls still refuses to show while locked
            // or floating.
            showControls(topControls.getVisibility() != VISIBLE);
        } else if (view == playButton) {
            play();
        } else {
            eventDispatcher.onControlClick(1005, view.getId());
        }
    }

    @Override
    public void setUp(MediaItem... items) {
        super.setUp(items);
        ((TextView) topControls).setText(items[0].title);
    }

    @Override
    public void setState(int state) {
        // Only playing (2) shows the pause icon; every other state shows the play icon.
        playButton.setImageResource(state == 2 ? R.drawable.jc_click_pause_selector : R.drawable.jc_click_play);
        super.setState(state);
    }

    // The float bar shows while floating, the top and bottom controls otherwise.
    @Override
    public void updateMode(int state, int mode) {
        super.updateMode(state, mode);
        floatBar.setVisibility(isFloating() ? VISIBLE : GONE);
        showControls(!isFloating());
    }
}
