/*
 * Starts the game on the phone: startApp builds the canvas around a LevelScreen once and shows it,
 * and destroyApp ends the canvas's loop before telling the platform the MIDlet is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's start: shows the sound machine's canvas.
 */
public final class SoundMachineMIDlet extends MIDlet {
    /**
     * The running instance.
     */
    public static SoundMachineMIDlet midlet;

    /**
     * Captions of the five flag buttons, then the help text shown under them.
     */
    public static String[] names = {
        "English",
        "Deutsch",
        "Français",
        "Español",
        "Italiano",
        "Press the left soft key on the first page for the sound board, the right one for this "
            + "list.¬On the sound board the keys 1, 2, 3, 4, 6, 7, 8, 9 and 0 each play their own "
            + "sound, and 5 or fire plays one at random. The left soft key sets the timer, the "
            + "right one ends the game.¬In the timer, up and down change the time by a second; "
            + "hold them to go faster. The left soft key starts the countdown, and when it runs "
            + "out a sound plays. The right soft key goes back.¬Up and down scroll this list."
    };

    /**
     * Made on the first startApp and kept, so a later startApp shows the same canvas instead of
     * starting a second update thread.
     */
    private SoundMachineCanvas canvas;

    protected void startApp() {
        // Kept so other code can reach the running instance, as the tests do to find its display.
        midlet = this;
        if (canvas == null) {
            canvas = new SoundMachineCanvas(new LevelScreen());
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // Ends the canvas's update loop after its current frame; it is null if the MIDlet is
            // destroyed before it was ever started.
            canvas.stop();
        }
        notifyDestroyed();
    }
}
