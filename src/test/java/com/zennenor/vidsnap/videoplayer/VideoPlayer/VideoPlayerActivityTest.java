/*
 * Robolectric tests that drive VideoPlayerActivity through its intent extras, its DemoQSVideoView
 * controls, the shadow media player and the paused main looper. start registers each url as a
 * clip, builds the activity with VIDEO_URLs and the optional VIDEO_POS and VIDEO_NAME, and idles
 * the looper. The helpers read back the title and state, the recent_videos rows and drawable
 * resource ids. Time moves only through idle, so clip ends, control hiding and delayed starts
 * happen at chosen points. The float-window tests share popup, which taps help_popup and then
 * pauses the activity as the host would.
 */
package com.zennenor.vidsnap.videoplayer.VideoPlayer;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static videoderdownloaderapp.mp4videodervideodownloader.R.drawable.*;
import static videoderdownloaderapp.mp4videodervideodownloader.R.id.*;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.*;
import android.view.*;
import android.widget.*;

import floatwindow.FloatPlayerContainer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.song.videoplayer.DemoQSVideoView;
import videoderdownloaderapp.mp4videodervideodownloader.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * Three entries with no names; the assertions expect the titles a, b and c.
     */
    static final String THREE = "/v/a.mp4,/v/b.mp4,/v/c.mp4";
    ActivityController<VideoPlayerActivity> controller;
    VideoPlayerActivity activity;
    DemoQSVideoView view;
    // Robolectric plays no files: each url stands for a clip 3 s long, in either form the player asks for.
    ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(3000, 0);

    /**
     * pos and names are extras left out when null; setup() runs the activity through create, start
     * and resume before the looper idles.
     */
    void start(String urls, Integer pos, String names) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(urls.split(",")));
        for (String url : list) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), clip);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + url), clip);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putStringArrayListExtra("VIDEO_URLs", list);
        if (pos != null) intent.putExtra("VIDEO_POS", (int) pos);
        if (names != null) intent.putStringArrayListExtra("VIDEO_NAME", new ArrayList<>(Arrays.asList(names.split(","))));
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // Runs tasks already due on the main looper without moving its clock.
        idle(0);
        activity = controller.get();
        view = activity.videoView;
    }

    /**
     * Advances the main looper's clock by ms and runs everything due by then.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Title then state, e.g. "b 2" for entry b playing; an empty title gives a leading space.
     */
    String shows() {
        return ((TextView) view.topControls).getText() + " " + view.state;
    }

    String recent() {
        // group_concat yields null when the table has no rows, which the assertions compare as the
        // text null.
        String rows = DatabaseUtils.stringForQuery(activity.dbHelper.getReadableDatabase(), "SELECT group_concat(url) FROM recent_videos", null);
        activity.dbHelper.close();
        return rows;
    }

    void tap(int id) {
        // Searches inside videoContainer, so buttons are found after it has moved into a float
        // window; idle(0) runs whatever the click posted.
        view.videoContainer.findViewById(id).performClick();
        idle(0);
    }

    static int image(ImageView image) {
        // The resource id the ImageView's current drawable was made from, compared against
        // R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Also the README's start: -Durls=a,b [-Dpos=1] [-Dnames=x,y] prints what the activity shows. */
    @Test
    public void playsTheEntryAtPosAndRecordsItOnce() {
        String urls = System.getProperty("urls");
        // Without -Durls the run uses two built-in clips at pos 1 and asserts; with it, the run
        // only prints.
        start(urls == null ? "/sdcard/clips/a.mp4,/sdcard/clips/b.mp4" : urls, Integer.valueOf(System.getProperty("pos", "1")), System.getProperty("names"));
        System.out.println("title, state: " + shows() + ", recent_videos: " + recent());
        if (urls != null) return;
        assertEquals("b 2 file:///sdcard/clips/b.mp4", shows() + " " + view.item.url);
        // Playing the current entry again stores its bare path, and the single row proves it was
        // stored once.
        activity.playCurrentVideo();
        idle(0);
        assertEquals("b 2 /sdcard/clips/b.mp4", shows() + " " + recent());
    }

    @Test
    public void namesGiveTheTitleAndNoHistory() {
        start(THREE, 0, "First,Second,Third");
        // Names replace the file-name titles, and recent_videos stays empty.
        assertEquals("First 2 null", shows() + " " + recent());
        start(THREE, null, null);
        // Without VIDEO_POS nothing is set up: empty title, idle state and no item.
        assertEquals(" 0 null null", shows() + " " + view.item + " " + recent());
    }

    @Test
    public void hostAndPlayButtonPauseAndResumeAndBackReleases() {
        start(THREE, 0, null);
        controller.pause();
        controller.resume();
        // After a host pause and resume the player stays paused with the play icon, and the window
        // carries QuickPlayerView.uiFlags.
        assertEquals(3 + " " + jc_click_play + " 5894", view.state + " " + image(view.playButton) + " " + activity.getWindow().getDecorView().getSystemUiVisibility());
        view.playButton.performClick();
        assertEquals(2 + " " + jc_click_pause_selector, view.state + " " + image(view.playButton));
        activity.onBackPressed();
        // Back releases the player to idle and finishes the activity.
        assertTrue(view.state == 0 && activity.isFinishing());
    }

    @Test
    public void aFailedOpenShowsTheControls() {
        // Preparation takes 10 s, so after 4 s the item is still preparing and the controls have
        // already hidden.
        clip.setPreparationDelay(10000);
        start(THREE, 0, null);
        idle(4000);
        assertFalse(view.bottomControls.isShown());
        // A player error moves to failed, and the activity brings the controls back.
        shadowOf(view.media.player).invokeErrorListener(1, 0);
        assertEquals(16, view.state);
        assertTrue(view.topControls.isShown() && view.bottomControls.isShown());
    }

    // The controls.
    @Test
    public void previousMovesBackAndFinishesPastTheFirst() {
        start(THREE, 1, null);
        tap(help_previous);
        assertEquals("a 2", shows());
        tap(help_previous);
        // Previous from the first entry releases the player and finishes the activity.
        assertTrue(view.state == 0 && activity.isFinishing());
    }

    @Test
    public void completionMovesOnRepeatsOrFinishes() {
        start(THREE, 0, null);
        // 3.1 s outlasts the 3 s clip, so completion has moved on to b.
        idle(3100);
        assertEquals("b 2", shows());
        tap(help_repeat);
        assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP), view.repeatButton.getColorFilter());
        idle(3100);
        // With repeat on, completion replays b and videoPosition stays at 1.
        assertEquals("b 2 1", shows() + " " + activity.videoPosition);
        tap(help_repeat);
        assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP), view.repeatButton.getColorFilter());
        idle(3100);
        assertEquals("c 2", shows());
        idle(3100);
        // With repeat off, the last entry ending finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void aspectRatioCyclesAndSizesThePicture() {
        start(THREE, 0, null);
        // Ten taps wrap the six icons once, so i % 6 picks the expected icon.
        for (int i = 0; i < 10; i++) {
            tap(help_aspect_ratio);
            idle(100);
            assertEquals(activity.aspRatIcons[i % 6].intValue(), image(view.aspectRatioButton));
            View picture = view.picture, container = view.videoContainer;
            // In the fourth step the picture matches the container; in the fifth it keeps the
            // container's width with a 9/16 height.
            if (i % 6 == 3) assertEquals(container.getWidth() + "x" + container.getHeight(), picture.getWidth() + "x" + picture.getHeight());
            if (i % 6 == 4) assertEquals(container.getWidth() * 9 / 16 + "x" + container.getWidth(), picture.getHeight() + "x" + picture.getWidth());
        }
    }

    @Test
    public void speedStepsAndIsRefusedWithoutAnItem() {
        start(THREE, 0, null);
        // Each tap adds 0.25 up to 2.0, then wraps to 0.25.
        for (String speed : new String[]{"1.25", "1.5", "1.75", "2.0", "0.25"}) {
            tap(help_speed);
            assertEquals("Speed \nx" + speed, view.speedText.getText().toString());
        }
        start(THREE, null, null);
        // Without an item the tap leaves the shown speed at 1.0.
        tap(help_speed);
        assertEquals("Speed \nx1.0", view.speedText.getText().toString());
    }

    @Test
    public void orientationTurnsToTheOtherOne() {
        start(THREE, 0, null);
        tap(help_orientation);
        // 6 is sensor landscape, as setLandscape requests, and the icon then offers portrait.
        assertEquals(6 + " " + ic_stay_current_portrait_black_24dp, activity.getRequestedOrientation() + " " + image(view.orientationButton));
        RuntimeEnvironment.setQualifiers("+land");
        tap(help_orientation);
        // From landscape the tap requests portrait (1) and the icon offers landscape.
        assertEquals(1 + " " + ic_stay_current_landscape_black_24dp, activity.getRequestedOrientation() + " " + image(view.orientationButton));
    }

    /** Whether the controls and the window's fullscreen flag show. */
    String controls() {
        // 1024 is FLAG_FULLSCREEN, the flag enterFullscreen adds.
        return view.topControls.isShown() + " " + ((activity.getWindow().getAttributes().flags & 1024) != 0);
    }

    @Test
    public void controlsToggleHideByThemselvesMirrorFullscreenAndLock() {
        // A 60 s clip keeps completion out of the timing below.
        clip = new ShadowMediaPlayer.MediaInfo(60000, 0);
        start(THREE, 0, null);
        idle(2000);
        tap(help_speed);
        idle(2000);
        // The speed tap at 2 s restarts the 3 s hide timer, so at 4 s the controls still show and
        // fullscreen is off.
        assertEquals("true false", controls());
        idle(1100);
        // At 5.1 s the timer has hidden them and fullscreen is back.
        assertEquals("false true", controls());
        view.videoContainer.performClick();
        assertEquals("true false", controls());
        view.videoContainer.performClick();
        assertEquals("false true", controls());
        tap(help_lock);
        view.videoContainer.performClick();
        // While locked, a tap shows only lockView and fullscreen stays on.
        assertEquals("true true", view.lockView.isShown() + " " + controls().split(" ")[1]);
        tap(help_unlock);
        assertFalse(view.lockView.isShown());
        view.videoContainer.performClick();
        assertTrue(view.bottomControls.isShown());
    }

    // The float window.
    FloatPlayerContainer popup(boolean permitted) {
        // Sets the overlay permission as Settings.canDrawOverlays will report it.
        ShadowSettings.setCanDrawOverlays(permitted);
        start(THREE, 0, null);
        tap(help_popup);
        // The host pauses this activity as the task moves to the back, or the permission screen opens.
        controller.pause();
        // The float container the activity built for its popup.
        return view.floatController.container;
    }

    static void touch(View view, int action, float x, float y) {
        // FloatPlayerContainer reads getRawX and getRawY, which for an event obtained like this
        // equal x and y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void popupFloatsThePlayerInAnOverlayOnce() {
        FloatPlayerContainer container = popup(true);
        assertSame(container, view.videoContainer.getParent());
        // The float container holds videoContainer, sits in a window and clips to its rounded
        // outline.
        assertTrue(container.isAttachedToWindow() && container.getClipToOutline());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
        int height = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        // 2038 is TYPE_APPLICATION_OVERLAY; the window is 3/4 of the screen width tall and 9/16 of
        // that wide, so a 320-pixel screen gives 135x240.
        assertEquals(2038 + " " + height * 9 / 16 + "x" + height, params.type + " " + params.width + "x" + params.height);
        assertEquals(102, view.getCurrentMode());
        assertTrue(view.floatBar.isShown() && !view.bottomControls.isShown() && shadowOf(activity).isTaskMovedToBack());
        // The host pause has paused the player; posted work restarts it within 100 ms.
        assertEquals(3, view.state);
        idle(100);
        assertEquals(2, view.state);
        tap(help_popup);
        assertSame(container, view.videoContainer.getParent());
        // A second popup tap keeps the same container and mode instead of opening another window.
        assertEquals(102, view.getCurrentMode());
    }

    @Test
    public void popupWithoutPermissionAsksForIt() {
        popup(false);
        // Without permission videoContainer stays in the view, a toast explains why, and the
        // overlay-permission settings screen opens for this package.
        assertSame(view, view.videoContainer.getParent());
        assertEquals("No floating window permissions", "" + ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText());
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION package:" + activity.getPackageName(), asked.getAction() + " " + asked.getData());
    }

    @Test
    public void aDragMovesTheWindowAndTapsReachTheFloatButtons() {
        FloatPlayerContainer container = popup(true);
        touch(container, ACTION_DOWN, 50, 50);
        // The move of 40,20 exceeds the touch slop, so the container takes the gesture from its
        // child.
        touch(container, ACTION_MOVE, 90, 70);
        touch(container, ACTION_MOVE, 110, 80);
        touch(container, ACTION_UP, 110, 80);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
        // The offset totals the finger's travel from 50,50 to 110,80, the same in the window's
        // layout params and in FloatParams.
        assertEquals("60,30 60,30", params.x + "," + params.y + " " + view.getFloatParams().x + "," + view.getFloatParams().y);
        View next = container.findViewById(help_float_next);
        // A press and release at one point stays within the slop, so the tap reaches
        // help_float_next and b plays.
        touch(container, ACTION_DOWN, next.getLeft() + 5, next.getTop() + 5);
        touch(container, ACTION_UP, next.getLeft() + 5, next.getTop() + 5);
        idle(0);
        assertEquals("b 2 " + jc_click_pause_selector, shows() + " " + image(view.playButton));
        tap(help_float_previous);
        // The previous button clicked directly steps back to a while floating.
        assertEquals("a 2 " + jc_click_pause_selector, shows() + " " + image(view.playButton));
    }

    @Test
    public void theLastEntryEndingWhileFloatingWaitsOnRefresh() {
        FloatPlayerContainer container = popup(true);
        // 9.2 s outlasts three 3 s clips from a, so the last entry ends while floating.
        idle(9200);
        assertEquals(ic_refresh_black_24dp, image(view.playButton));
        assertTrue(container.isAttachedToWindow());
        // The refresh icon stands on the play button, and pressing it replays c inside the
        // still-open window.
        view.playButton.performClick();
        idle(0);
        assertEquals("c 2", shows());
    }

    @Test
    public void backKeepsTheFloatWindowAndCloseEndsIt() {
        FloatPlayerContainer container = popup(true);
        activity.onBackPressed();
        // Back while floating leaves the activity running; help_float_close finishes it.
        assertFalse(activity.isFinishing());
        tap(help_float_close);
        assertTrue(activity.isFinishing());
        controller.destroy();
        idle(0);
        // Destroying detaches the player view, which closes the float window and releases the
        // player.
        assertFalse(container.isAttachedToWindow());
        assertNull(view.media.player);
    }
}
