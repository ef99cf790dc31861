/*
 * Wraps one MediaPlayer per item for a BasePlayerView. prepare first releases any previous player,
 * then registers this object for the callbacks, targets the view's current surface and starts an
 * asynchronous prepare. The callbacks become view states: preparation sets prepared and calls
 * view.onPrepared, completion gives 5 and an error gives 16. The prepared flag gates setSpeed, and
 * release clears it along with the player.
 */
package media;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;

import player.BasePlayerView;
import player.MediaItem;

/** Plays a view's item with android.media.MediaPlayer and reports preparation, completion and failure to it. */
public class DecodeMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public BasePlayerView view;
    public MediaPlayer player;
    public boolean prepared;

    public void prepare(MediaItem item) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setSurface(view.surface);
        try {
            player.setDataSource(view.getContext(), Uri.parse(item.url), item.headers);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad url or data source is reported like a player error, so the view goes to failed
            // (16) instead of the exception escaping.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        view.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        view.setState(5);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        view.setState(16);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** False when no item is prepared or the player refuses the speed. */
    public boolean setSpeed(float speed) {
        if (!prepared) return false;
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void setSurface(Surface surface) {
        if (player != null) player.setSurface(surface);
    }

    public void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
    }
}
