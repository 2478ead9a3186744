/*
 * Checks the intro's soft keys: right opens the info list and right again returns; left opens the
 * sound board.
 */
import org.junit.Test;

public class IntroTest {
    @Test
    public void softKeysOpenInfoListAndSoundBoard() throws Exception {
        Game.startAtIntro();
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(5);
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(1);
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(2);
    }
}
