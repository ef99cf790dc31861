package player;

import java.util.Map;

/** One entry to play: the media loads url with headers, the controls show title. */
public class MediaItem {
    public String url, title;
    public Map<String, String> headers;
    public Object cover, tag, extra;
}
