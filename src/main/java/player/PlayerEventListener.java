package player;

/** What a player view reports: its states, its controls' taps and its aspect ratio. */
public interface PlayerEventListener {
    void onPlayerEvent(int state);

    void onControlClick(int event, Integer... args);

    void onAspectRatioChanged(int ratio);
}
