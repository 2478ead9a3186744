/*
 * Checks the sound board: key 2 starts a cooldown of at most one tick that counts down while its
 * sound plays, then 5 plays a random sound in the next player slot. Loading an absent resource
 * must fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class SoundBoardTest {
    private static long cooldown() {
        return (Long) Game.get(SoundMachineScreen.class, Game.screen, "soundCooldown");
    }

    @Test
    public void keysPlayTheirSoundsAndTheAvatarRunsThePattern() throws Exception {
        Game.startAtIntro();
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(2);

        // The digit reaches the canvas as its character code, which keyBits maps through
        // DIGIT_BITS.
        Game.press('2');
        assertEquals(3800, SoundMachineScreen.TICK_MS);
        long first = cooldown();
        assertTrue(first > 0 && first <= 3800);
        Game.waitFor("the pattern to run", () -> cooldown() < first);
        Game.waitFor("sound 1 to play", () -> SoundPlayer.players[0].getMediaTime() > 0);

        Game.press('5');
        assertTrue(cooldown() > 0);
        // The second sound takes slot 1, since SoundPlayer fills its slots in turn.
        Game.waitFor("a random sound to play", () -> SoundPlayer.players[1] != null && SoundPlayer.players[1].getMediaTime() > 0);
        assertEquals(2, Game.state());
    }

    @Test
    public void missingSoundFailsToLoad() {
        try {
            SoundPlayer.load("/sound9", (byte) 3);
            fail();
        } catch (IOException expected) {
        }
    }
}
