package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one music file. Devices without sound throw from the media calls (even unchecked), so
 * every call is guarded and the game then stays silent.
 */
public final class AudioPlayer {
    private final String path;
    private final String mime;
    private final int loops;
    private Player player;

    /** Loops until stopped. */
    public AudioPlayer(String path) {
        this(path, path.endsWith(".mp3") ? "audio/mpeg" : "audio/midi", -1);
    }

    public AudioPlayer(String path, String mime, int loops) {
        this.path = path;
        this.mime = mime;
        this.loops = loops;
    }

    public final void play() {
        try {
            if (player == null) {
                InputStream in = AudioPlayer.class.getResourceAsStream(path);
                if (in == null)
                    return;
                player = Manager.createPlayer(in, mime);
                player.setLoopCount(loops);
            }
            player.start();
        } catch (Throwable e) {
            player = null;
        }
    }

    /** Safe when never started. */
    public final void stop() {
        if (player == null)
            return;
        try {
            player.stop();
            player.close();
        } catch (Throwable e) {
        }
        player = null;
    }
}
