import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds, kept as bytes and played through the phone's Manager. At most as many
 * players as init was given exist at once; the oldest is closed when another is needed.
 */
public final class SoundPlayer {
    /**
     * The one sound type the game loads: WAV.
     */
    public static final byte TYPE_WAV = 3;

    private static Vector sounds = new Vector();

    static Player[] players = new Player[0];

    private static int oldest = 0;

    private SoundPlayer() {
    }

    public static void init(int maxPlayers) {
        players = new Player[maxPlayers];
        oldest = 0;
    }

    /**
     * Reads the resource and returns the sound's id. Fails when the resource is missing or the
     * type is not one the game plays.
     */
    public static int load(String resource, byte type) throws IOException {
        if (type != TYPE_WAV) {
            throw new IOException("unknown sound type " + type);
        }
        InputStream in = SoundPlayer.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("missing sound " + resource);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        sounds.addElement(bytes.toByteArray());
        return sounds.size() - 1;
    }

    /**
     * Starts the sound with the given loop count. A player that cannot be made or started is
     * passed over.
     */
    public static synchronized void play(int id, int loops) {
        if (players[oldest] != null) {
            players[oldest].close();
            players[oldest] = null;
        }
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream((byte[]) sounds.elementAt(id)), "audio/x-wav");
            players[oldest] = player;
            oldest = (oldest + 1) % players.length;
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
        }
    }
}
