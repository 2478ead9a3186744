/*
 * Walks from the intro with two left soft keys to the timer (state 3), adds a second and starts
 * the countdown (state 4), which runs out on the sound board (state 2) with a sound playing; then
 * checks the right soft key leaves a countdown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class CountdownTest {
    @Test
    public void countdownEndsWithASoundAndRightSoftKeyGoesBack() throws Exception {
        Game.startAtIntro();
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(3);
        Game.press(Game.UP);
        Game.press(Game.LEFT_SOFT);
        assertEquals(4, Game.state());
        assertNull(SoundPlayer.players[0]);

        Game.waitForState(2);
        Player played = SoundPlayer.players[0];
        assertNotNull(played);
        // The player is captured first, so the wait checks that same player.
        Game.waitFor("the sound to play", () -> played.getMediaTime() > 0);

        Game.press(Game.LEFT_SOFT);
        // Thirty seconds more keep the countdown running while the right soft key is tested.
        for (int i = 0; i < 30; i++) {
            Game.press(Game.UP);
        }
        Game.press(Game.LEFT_SOFT);
        assertEquals(4, Game.state());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(3, Game.state());
    }
}
