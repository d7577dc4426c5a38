/*
 * Holds one audio row's path, tags and decoded cover. Each is set once in the constructor and only
 * read afterwards through the getters.
 */
package si.fensavo.audiopicker;

import android.graphics.Bitmap;

/**
 * One row of the device's audio. The id is the row's cursor position and keys selectedSongs;
 * cover is null when the file has no embedded picture.
 */
public class Song {
    private final int id;
    private final String path;
    private final String title;
    private final String album;
    private final String artist;
    private final Bitmap cover;

    /**
     * The constructor takes album before artist, the reverse of Audio's order, so positional
     * arguments are easy to swap.
     */
    public Song(int id, String path, String title, String album, String artist, Bitmap cover) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.cover = cover;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public Bitmap getCover() {
        return cover;
    }
}
