import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimerTest {
    private static int timer() {
        return (Integer) Game.get(SoundMachineScreen.class, Game.screen, "timerValue");
    }

    /**
     * Holds the key until the time has passed the value, releases it and returns the time then.
     */
    private static int holdPast(int key, int value) throws InterruptedException {
        Game.canvas.keyPressed(key);
        Game.waitFor("the time to pass " + value, () -> key == Game.UP ? timer() >= value : timer() <= value);
        Game.canvas.keyReleased(key);
        return timer();
    }

    @Test
    public void upAndDownSetTheTimeWithinItsRange() throws Exception {
        Game.startAtIntro();
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(3);

        Game.press(Game.UP);
        assertEquals(1, timer());

        int released = holdPast(Game.UP, 3);
        Thread.sleep(600);
        assertEquals(released, timer());

        // Held past 3 s, up steps by 600 and stops at the top.
        assertEquals(5999, holdPast(Game.UP, 5999));
        Thread.sleep(600);
        assertEquals(5999, timer());

        assertEquals(0, holdPast(Game.DOWN, 0));
        Game.press(Game.DOWN);
        Thread.sleep(600);
        assertEquals(0, timer());
    }
}
