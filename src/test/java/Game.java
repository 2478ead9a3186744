/*
 * Drives the game as the phone would: start launches the MIDlet in the emulator once and finds its
 * canvas and screen by reflection, press sends a key's press and release straight to the canvas,
 * state and get read the screen's private fields under the screen's lock, and waitFor polls until
 * a condition holds. Every test shares the one running game.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless mode and drives its canvas as the
 * phone does.
 */
final class Game {
    /**
     * Key codes as the canvas reads them: -6 and -7 are its soft keys, while -1 and -2 reach the
     * screen through getGameAction.
     */
    static final int LEFT_SOFT = -6;

    static final int RIGHT_SOFT = -7;

    static final int UP = -1;

    static final int DOWN = -2;

    static SoundMachineCanvas canvas;

    static LevelScreen screen;

    private Game() {
    }

    /**
     * Synchronized with the null check, so tests that start at once launch the emulator only once.
     */
    static synchronized void start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "SoundMachineMIDlet"});
            waitFor("the canvas", () -> SoundMachineMIDlet.midlet != null
                    && Display.getDisplay(SoundMachineMIDlet.midlet).getCurrent() != null);
            canvas = (SoundMachineCanvas) Display.getDisplay(SoundMachineMIDlet.midlet).getCurrent();
            // The same object the canvas locks, so get can lock it too.
            screen = (LevelScreen) field(SoundMachineCanvas.class, "screen").get(canvas);
        }
    }

    /**
     * Starts the game and waits for the intro page.
     */
    static void startAtIntro() throws Exception {
        start();
        waitForState(1);
    }

    static void press(int keyCode) {
        // Both masks end with the key's bits cleared, so the key is not left held.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static int state() {
        return (Integer) get(SoundMachineScreen.class, screen, "state");
    }

    static Object get(Class<?> type, Object object, String name) {
        try {
            // Locking the screen, as the canvas does for update and paint, keeps the read from
            // landing mid-update.
            synchronized (screen) {
                return field(type, name).get(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitForState(int state) throws InterruptedException {
        waitFor("state " + state, () -> state() == state);
    }

    /**
     * Polls until the condition holds; fails after a generous time-out.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Thirty seconds from now, polled every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
