/**
 * Both fields hold the key bits held right now; the canvas keeps them up to date.
 */
public final class Constants {
    public static int HOLD_MASK = 0;

    public static int REPEAT_KEY_MASK = 0;
}
