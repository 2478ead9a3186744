import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Joins the screen to the phone: sizes it, runs its update in a loop, paints it and hands it the
 * keys as the game's bits. update, handleKey and paint hold the screen's lock, so they never run
 * at the same time.
 */
public final class SoundMachineCanvas extends Canvas implements Runnable {
    private static final int FRAME_MS = 30;

    /**
     * Bits of the digits '0' to '9': the keypad as a joystick, 5 fire and 0 its own key.
     */
    private static final int[] DIGIT_BITS = {1024, 6, 2, 34, 4, 256, 32, 68, 64, 96};

    private final SoundMachineScreen screen;

    private boolean sized = false;

    private volatile boolean running = true;

    public SoundMachineCanvas(SoundMachineScreen screen) {
        this.screen = screen;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    public final void run() {
        long last = System.currentTimeMillis();

        while (running) {
            long now = System.currentTimeMillis();
            boolean dirty;

            synchronized (screen) {
                if (sized) {
                    screen.update(now - last, now - last);
                }
                dirty = screen.getState() != 0;
            }
            last = now;
            if (dirty) {
                repaint();
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected final void paint(Graphics g) {
        synchronized (screen) {
            if (!sized) {
                screen.setSize(getWidth(), getHeight());
                sized = true;
            }
            screen.paint(g);
            screen.setState(0);
        }
    }

    protected final void sizeChanged(int width, int height) {
        synchronized (screen) {
            screen.setSize(width, height);
            sized = true;
            screen.setState(3);
        }
    }

    protected final void keyPressed(int keyCode) {
        int bits = keyBits(keyCode);

        synchronized (screen) {
            Constants.HOLD_MASK |= bits;
            Constants.REPEAT_KEY_MASK |= bits;
            screen.handleKey(bits, 0);
        }
        repaint();
    }

    protected final void keyReleased(int keyCode) {
        int bits = keyBits(keyCode);

        synchronized (screen) {
            Constants.HOLD_MASK &= ~bits;
            Constants.REPEAT_KEY_MASK &= ~bits;
        }
    }

    /**
     * The game's bits for a key: soft keys -6 and -7, the digits, else 1 << its game action.
     */
    private int keyBits(int keyCode) {
        if (keyCode == -6) {
            return 0x2000;
        }
        if (keyCode == -7) {
            return 0x4000;
        }
        if (keyCode >= '0' && keyCode <= '9') {
            return DIGIT_BITS[keyCode - '0'];
        }
        try {
            int action = getGameAction(keyCode);
            return action == 0 ? 0 : 1 << action;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
