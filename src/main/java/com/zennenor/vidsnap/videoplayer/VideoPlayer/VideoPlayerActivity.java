/*
 * Full-screen playlist player screen: it reads a list of video URLs, optional names and a start
 * index from the launching intent, then plays one entry at a time in the layout's DemoQSVideoView.
 * onPlayerEvent handles repeat or auto-advance, and onControlClick routes button IDs to
 * aspect-ratio, speed, lock, repeat, orientation, popup-window and playlist handling. All
 * navigation goes through videoPosition and playCurrentVideo, which releases the current media and
 * sets up a single MediaItem. The activity keeps its own copies of aspect ratio and speed, and
 * writes playback flags such as speed, repeatEnabled and locked straight onto the view's public
 * fields.
 */
package com.zennenor.vidsnap.videoplayer.VideoPlayer;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;

import data.VideoDbHelper;

import player.BasePlayerView;
import player.MediaItem;
import player.OrientationHelper;
import player.PlayerEventListener;
import player.QuickPlayerView;

import floatwindow.FloatParams;
import floatwindow.FloatPlayerContainer;
import floatwindow.FloatWindowController;
import floatwindow.WindowManagerHelper;

import media.DecodeMediaPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import org.song.videoplayer.DemoQSVideoView;

import videoderdownloaderapp.mp4videodervideodownloader.R;

import util.DeviceUtils;

public class VideoPlayerActivity extends AppCompatActivity implements PlayerEventListener {

    /**
     * Assigned in onCreate and set to null by playNextVideo and playPreviousVideo just before
     * finish(), which is why onPause and the float-close handler check it for null.
     */
    public DemoQSVideoView videoView;
    public VideoDbHelper dbHelper;
    /**
     * Both lists are replaced in onCreate by the intent extras, so these initial empty lists
     * matter only until then.
     */
    public ArrayList<String> videoUrls = new ArrayList<>();
    public ArrayList<String> videoNames = new ArrayList<>();
    /**
     * Index into videoUrls of the entry being played; a negative value makes playCurrentVideo do
     * nothing, which is what happens when the intent has no VIDEO_POS extra.
     */
    public int videoPosition = -1;
    /**
     * Indexed by aspectRatio, so the six entries match the cycle 0..5 used by the aspect-ratio
     * button.
     */
    public Integer[] aspRatIcons = new Integer[]{R.drawable.ic_fit, R.drawable.ic_fill, R.drawable.ic_original, R.drawable.ic_stretch, R.drawable.ic_sixteen_nine, R.drawable.ic_four_three};
    /**
     * Updated by the aspect-ratio button and also by onAspectRatioChanged when the view reports a
     * change itself.
     */
    public int aspectRatio = 0;
    /**
     * Cycles from 0.25 to 2.0 in steps of 0.25 through the speed button.
     */
    public float speed = 1.0f;

    @Override
    public void onPlayerEvent(int i) {
        // Event 5 either replays the same entry when repeat is on or simulates a tap on the next
        // button, which reaches onControlClick with help_next.
        if (i == 5) {
            if (this.videoView.repeatEnabled) {
                playCurrentVideo();
            } else {
                this.videoView.nextButton.performClick();
            }
        }
        // Event 16 forces both the top and bottom control bars visible.
        if (i == 16) {
            this.videoView.topControls.setVisibility(View.VISIBLE);
            this.videoView.bottomControls.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onControlClick(int i, Integer... args) {

        // Control 1001 is acted on only while aspectRatio holds 100; args[0] of 0 clears the
        // fullscreen window flag and any other value re-enters fullscreen.
        if (i == 1001 && this.aspectRatio == 100) {
            if (args[0] == 0) {
                OrientationHelper.findActivity(this).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                OrientationHelper.enterFullscreen(this);
            }
        } else if (i == 1005 && args[0] == R.id.help_next) {
            this.videoView.refreshControls();
            playNextVideo();
        } else if (i == 1005 && args[0] == R.id.help_previous) {
            this.videoView.refreshControls();
            playPreviousVideo();
        } else if (i == 1005 && args[0] == R.id.help_aspect_ratio) {
            this.videoView.refreshControls();
            // Steps through the six ratio modes and wraps, so 4 becomes 5, and 5 becomes 6, which
            // is past 5 and resets to 0; the icon array is indexed with the result.
            int nextRatio = this.aspectRatio + 1;
            this.aspectRatio = nextRatio;
            if (nextRatio > 5) {
                this.aspectRatio = 0;
            }
            this.videoView.setAspectRatio(this.aspectRatio);
            this.videoView.aspectRatioButton.setImageResource(this.aspRatIcons[this.aspectRatio]);
        } else if (i == 1005 && args[0] == R.id.help_speed) {
            this.videoView.refreshControls();
            // Example: 1.75 becomes 2.0, which is kept because the test is strictly greater; 2.0
            // becomes 2.25 and wraps to 0.25.
            float nextSpeed = this.speed + 0.25f;
            this.speed = nextSpeed;
            if (nextSpeed > 2.0f) {
                this.speed = 0.25f;
            }
            this.videoView.speed = this.speed;
            // If the media player refuses the new rate, the activity's speed falls back to 1.0 and
            // the label shows x1.0.
            if (!this.videoView.media.setSpeed(this.speed)) {
                this.speed = 1.0f;
            }
            this.videoView.speedText.setText("Speed \nx" + this.speed);
        } else if (i == 1005 && args[0] == R.id.help_popup) {
            // Returns at once when the view is already in mode 102, so this button does nothing
            // while that window is shown.
            if (this.videoView.getCurrentMode() == 102) {
                return;
            }
            boolean inFloatMode = true;
            FloatParams floatParams = this.videoView.getFloatParams();
            // Without saved float parameters, a window is sized from three quarters of the
            // screen's shorter side at a 9:16 ratio, placed at offset 0,0, draggable but not
            // resizable.
            if (floatParams == null) {
                this.videoView.prepare();
                FloatParams newParams = new FloatParams();
                newParams.x = 0;
                newParams.y = 0;
                if (DeviceUtils.isLandscape()) {
                    // Example: a landscape screen 1080 pixels tall gives width 810 and height
                    // 810*9/16 = 455 after integer division.
                    int width = (getResources().getDisplayMetrics().heightPixels * 3) / 4;
                    newParams.width = width;
                    newParams.height = (width * 9) / 16;
                } else {
                    // Example: a portrait screen 1080 pixels wide gives height 810 and width 455,
                    // so the popup is taller than wide.
                    int height = (getResources().getDisplayMetrics().widthPixels * 3) / 4;
                    newParams.height = height;
                    newParams.width = (height * 9) / 16;
                }
                newParams.round = 8;
                newParams.alpha = 1.0f;
                newParams.draggable = true;
                newParams.resizable = false;
                floatParams = newParams;
            }
            floatParams.systemFloat = true;
            DemoQSVideoView demoQSVideoView = this.videoView;
            int mode = demoQSVideoView.mode;
            // Modes 102 and 103 are the two float modes that updateMode sets below, so either one
            // sends the view back through exitFloatMode.
            if (mode != 102 && mode != 103) {
                inFloatMode = false;
            }
            if (inFloatMode) {
                demoQSVideoView.exitFloatMode();
            } else if (mode == 101) {
                // The container must be detached from its current parent first, because Android
                // throws if a view that already has a parent is added to another one.
                ViewGroup viewGroup = (ViewGroup) demoQSVideoView.videoContainer.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(demoQSVideoView.videoContainer);
                }
                FloatWindowController floatWindowController = demoQSVideoView.floatController;
                FrameLayout frameLayout = demoQSVideoView.videoContainer;
                Objects.requireNonNull(floatWindowController);
                boolean canShow = true;
                if (floatParams.systemFloat) {
                    boolean canDrawOverlays;
                    // From API 23 the overlay permission is read from Settings; older versions
                    // query the app-ops service by reflection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        canDrawOverlays = Settings.canDrawOverlays(floatWindowController.context);
                    } else {
                        try {
                            Object systemService = floatWindowController.context.getSystemService("appops");
                            if (systemService != null) {
                                Method method = systemService.getClass().getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                                if (method != null) {
                                    // A non-zero result switches the window type to TYPE_TOAST but
                                    // still lets the window be shown.
                                    Integer opMode = (Integer) method.invoke(systemService, 24, Binder.getCallingUid(), floatWindowController.context.getPackageName());
                                    // Fall back to a different overlay window type when the op is not allowed
                                    if (opMode != 0) {
                                        floatWindowController.windowType = WindowManager.LayoutParams.TYPE_TOAST;
                                    }
                                    canDrawOverlays = true;
                                } else {
                                    canDrawOverlays = false;
                                }
                            } else {
                                canDrawOverlays = false;
                            }
                        } catch (Exception unused) {
                            // Any reflection failure is treated as permission granted, so the
                            // window is still attempted.
                            canDrawOverlays = true;
                        }
                    }
                    canShow = canDrawOverlays;
                }
                if (canShow) {
                    // originalParams keeps a separate clone, so later changes to params through
                    // the controller leave the starting values intact.
                    floatWindowController.params = floatParams;
                    floatWindowController.originalParams = floatParams.clone();
                    floatWindowController.container = new FloatPlayerContainer(floatWindowController.context);
                    // The controller listens to the container's move events, which is how dragging
                    // reaches it.
                    floatWindowController.container.setMoveListener(floatWindowController);
                    floatWindowController.container.setRound(floatParams.round);
                    floatWindowController.container.setAlpha(floatParams.alpha);
                    floatWindowController.container.addView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (floatParams.systemFloat) {
                        WindowManagerHelper windowHelper = floatWindowController.getWindowHelper();
                        View view = floatWindowController.container;
                        // Layout parameters are built from the chosen window type and the float
                        // parameters, then added to the system window manager as an overlay.
                        WindowManager.LayoutParams layoutParams = floatWindowController.getWindowHelper().createLayoutParams(floatWindowController.windowType, floatParams);
                        Objects.requireNonNull(windowHelper);
                        WindowManager windowManager = windowHelper.getWindowManager(view.getContext());
                        view.setLayoutParams(layoutParams);
                        if (windowManager != null) {
                            windowManager.addView(view, layoutParams);
                        }
                    } else {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(floatParams.width, floatParams.height);
                        // Centers the box in the parent and then shifts it by x and y; for example
                        // a 1080-wide parent and width 455 give a left margin of 312 plus x.
                        layoutParams.leftMargin = ((floatWindowController.parentView.getMeasuredWidth() - floatParams.width) / 2) + floatParams.x;
                        layoutParams.topMargin = ((floatWindowController.parentView.getMeasuredHeight() - floatParams.height) / 2) + floatParams.y;
                        floatWindowController.parentView.addView(floatWindowController.container, layoutParams);
                    }
                }
                if (canShow) {
                    // Mode 102 records a system-window float and 103 an in-layout float.
                    demoQSVideoView.updateMode(demoQSVideoView.state, floatParams.systemFloat ? 102 : 103);
                } else {
                    // When the window cannot be shown, the container detached above is put back
                    // into the player view so the video stays on screen.
                    demoQSVideoView.addView(demoQSVideoView.videoContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (!canShow) {
                    ToastUtils.showShort("No floating window permissions");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Opens the system overlay-permission page for this package; no request
                        // code result is handled in this activity.
                        startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 0);
                    }
                }
            }
            // Once the video is floating, the back handling sends the task to the background so
            // only the popup stays visible.
            if (this.videoView.isFloating()) {
                onBackPressed();
            }
            // Tapping the play button 100 ms later lets the mode switch settle before playback is
            // toggled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoPlayerActivity.this.videoView.playButton.performClick();
                }
            }, 100);
        } else if (i == 1005 && args[0] == R.id.help_lock) {
            // Sets both the public flag and the view's locked state, then shows the overlay used
            // to unlock.
            if (!this.videoView.locked) {
                this.videoView.locked = true;
                this.videoView.setLocked(true);
            }
            this.videoView.lockView.setVisibility(View.VISIBLE);
        } else if (i == 1005 && args[0] == R.id.help_unlock) {
            // Unlocking only clears the flag and hides the overlay.
            if (this.videoView.locked) {
                this.videoView.locked = false;
            }
            this.videoView.lockView.setVisibility(View.GONE);
        } else if (i == 1005 && args[0] == R.id.help_repeat) {
            this.videoView.refreshControls();
            // The repeat flag is read by onPlayerEvent; the button tint shows its state, accent
            // when on and white when off.
            if (!this.videoView.repeatEnabled) {
                this.videoView.repeatEnabled = true;
                this.videoView.repeatButton.setColorFilter(getResources().getColor(R.color.colorAccent));
            } else {
                this.videoView.repeatEnabled = false;
                this.videoView.repeatButton.setColorFilter(getResources().getColor(R.color.white));
            }
        } else if (i == 1005 && args[0] == R.id.help_orientation) {
            this.videoView.refreshControls();
            // Landscape forces portrait, and the icon then shows landscape as the next target; the
            // early return skips the landscape branch.
            if (DeviceUtils.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.videoView.orientationButton.setImageResource(R.drawable.ic_stay_current_landscape_black_24dp);
                return;
            }
            OrientationHelper.setLandscape(this);
            this.videoView.orientationButton.setImageResource(R.drawable.ic_stay_current_portrait_black_24dp);
        } else if (i == 1005 && args[0] == R.id.help_float_close) {
            BasePlayerView basePlayerView = this.videoView;
            // Closing the popup finishes the activity only when the view is gone or still
            // floating.
            if (basePlayerView == null || basePlayerView.isFloating()) {
                finish();
            }
        } else if (i == 1005 && args[0] == R.id.help_float_previous) {
            playPreviousVideo();
            // After switching entries the pause icon is shown, since playCurrentVideo starts
            // playback at once.
            this.videoView.playButton.setImageResource(R.drawable.jc_click_pause_selector);
        } else if (i == 1005 && args[0] == R.id.help_float_next) {
            playNextVideo();
            this.videoView.playButton.setImageResource(R.drawable.jc_click_pause_selector);
        }

    }

    @Override
    public void onAspectRatioChanged(int i) {
        this.aspectRatio = i;
    }

    /**
     * Release must come before setDecodeMedia and setUp so the previous media is freed before the
     * new item is loaded; playWhenReady is set before play so the new item starts on its own.
     */
    public final void playCurrentVideo() {

        int position = videoPosition;
        if (position < 0) {
            return;
        }

        String itemUrl = videoUrls.get(position);
        ArrayList<String> arrayList = videoNames;
        String videoName;
        // When names were supplied, the title comes from the same index, or is null if the list is
        // empty; the URL is then used as given and no recent entry is written.
        if (arrayList != null) {
            videoName = (arrayList.isEmpty()) ? null : videoNames.get(videoPosition);
        } else {
            videoName = videoUrls.get(videoPosition);
            if (TextUtils.isEmpty(videoName)) {
                videoName = null;
            } else {
                // Use the file name without its extension as the title
                int lastIndexOf = videoName.lastIndexOf("/");
                int lastIndexOf2 = videoName.lastIndexOf(".");
                if (lastIndexOf > -1 && lastIndexOf2 > lastIndexOf) {
                    videoName = videoName.substring(lastIndexOf + 1, lastIndexOf2);
                }
            }
            // Local paths are turned into file URIs; anything starting with "http" is passed on
            // unchanged.
            if (!itemUrl.startsWith("http")) {
                itemUrl = "file://" + itemUrl;
            }
            SQLiteOpenHelper helper = dbHelper;
            String url = videoUrls.get(videoPosition);
            SQLiteDatabase writableDatabase = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", url);
            // replace inserts the row or, when it conflicts with an existing row under the table's
            // constraints, replaces it, so replaying the same URL does not fail the insert.
            writableDatabase.replace("recent_videos", null, values);
            writableDatabase.close();
        }
        videoView.release();
        videoView.setDecodeMedia(DecodeMediaPlayer.class);
        DemoQSVideoView qsVideoView = videoView;
        MediaItem[] mediaItemArr = new MediaItem[1];
        MediaItem mediaItem = new MediaItem();
        mediaItem.url = itemUrl;
        mediaItem.title = videoName;
        mediaItem.headers = null;
        mediaItem.cover = null;
        mediaItem.tag = null;
        mediaItem.extra = null;
        mediaItemArr[0] = mediaItem;
        qsVideoView.setUp(mediaItemArr);
        DemoQSVideoView demoQSVideoView = videoView;
        demoQSVideoView.playWhenReady = true;
        demoQSVideoView.play();
    }

    public void playNextVideo() {
        // Past the last entry, a floating view keeps running and shows a refresh icon, while a
        // full-screen view is released and the activity finishes.
        if (videoPosition < videoUrls.size() - 1) {
            videoPosition++;
            playCurrentVideo();
        } else if (videoView.isFloating()) {
            videoView.playButton.setImageResource(R.drawable.ic_refresh_black_24dp);
        } else {
            videoView.release();
            videoView = null;
            finish();
        }
    }

    public void playPreviousVideo() {
        // Mirrors playNextVideo at the start of the list: index 0 has no previous entry.
        if (videoPosition > 0) {
            videoPosition--;
            playCurrentVideo();
        } else if (videoView.isFloating()) {
            videoView.playButton.setImageResource(R.drawable.ic_refresh_black_24dp);
        } else {
            videoView.release();
            videoView = null;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While floating, back only moves the task behind other apps so the popup keeps playing.
        if (videoView.isFloating()) {
            moveTaskToBack(true);
            return;
        }
        BasePlayerView basePlayerView = videoView;
        // Removing this listener before release stops further player callbacks reaching an
        // activity that is about to finish.
        Set<PlayerEventListener> set = basePlayerView.eventDispatcher.listeners;
        if (set != null) {
            set.remove(this);
        }
        videoView.release();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_video_player);
        dbHelper = new VideoDbHelper(this);
        videoView = findViewById(R.id.qs);
        // The view is prepared and set up before the listener is attached and the first entry
        // plays, and playback needs the intent extras read first.
        videoView.prepare();
        QuickPlayerView quickPlayerView = videoView;
        quickPlayerView.controlsEnabled = true;
        quickPlayerView.setUp();
        videoView.setPlayListener(this);
        Intent intent = getIntent();
        // The extra keys must match what the launching screen puts in the intent; a missing
        // VIDEO_POS leaves the index at -1 and nothing plays.
        videoUrls = intent.getStringArrayListExtra("VIDEO_URLs");
        videoPosition = intent.getIntExtra("VIDEO_POS", -1);
        videoNames = intent.getStringArrayListExtra("VIDEO_NAME");
        playCurrentVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player's system UI flags are applied again on every resume so the screen returns to
        // its player layout after the activity comes back.
        getWindow().getDecorView().setSystemUiVisibility(QuickPlayerView.uiFlags);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when the view still exists, since finishing from the playlist ends sets it
        // to null.
        if (videoView != null) {
            videoView.pause();
        }
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(this);
    }
}
