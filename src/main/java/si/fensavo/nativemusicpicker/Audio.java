/*
 * Holds one picked file's data, set once and used only when toString turns it into JSON.
 */
package si.fensavo.nativemusicpicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picked audio file: its copied path, tags and saved cover. toString is the JSON object that
 * Unity receives, with the keys AudioPicker sends for a song; the cover key is left out when
 * there is no cover.
 */
public class Audio {
    private final String path;
    private final String title;
    private final String artist;
    private final String album;
    private final String coverPath;

    /**
     * Takes artist before album, the reverse of Song's constructor.
     */
    public Audio(String path, String title, String artist, String album, String coverPath) {
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.coverPath = coverPath;
    }

    @Override
    public String toString() {
        JSONObject audioJSON = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, which is why a missing cover, or
            // any missing tag, is absent from the JSON rather than null.
            audioJSON.put("title", title);
            audioJSON.put("album", album);
            audioJSON.put("artist", artist);
            audioJSON.put("path", path);
            audioJSON.put("cover", coverPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return audioJSON.toString();
    }
}
