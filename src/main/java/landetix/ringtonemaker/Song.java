/*
 * Holds one media store audio row, with every column kept as text, including duration and the
 * is-flags. Fields are filled one setter at a time by the reader, and any left unset stay null.
 * AlbumAdapter passes a null straight on as an extra. Only some fields have getters; the rest can
 * be set but not read back through this class.
 */
package landetix.ringtonemaker;

/**
 * One audio entry of the media store, as AllMP3Activity reads it.
 */
public class Song {
    /**
     * All fields are strings, so numeric columns such as duration arrive as text and must be
     * parsed wherever a number is needed.
     */
    private String title, displayName, path, id, albumId, artist, duration, extension, albumArt;
    private String isAlarm, isMusic, isNotification, isPodcast, isRingtone;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setIsAlarm(String isAlarm) {
        this.isAlarm = isAlarm;
    }

    public void setIsMusic(String isMusic) {
        this.isMusic = isMusic;
    }

    public void setIsNotification(String isNotification) {
        this.isNotification = isNotification;
    }

    public void setIsPodcast(String isPodcast) {
        this.isPodcast = isPodcast;
    }

    public void setIsRingtone(String isRingtone) {
        this.isRingtone = isRingtone;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        // Returned as the media store's text and sent to PreviewMP3 without parsing.
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }
}
