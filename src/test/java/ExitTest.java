/*
 * Checks that the right soft key on the sound board ends the MIDlet, so the emulator stops
 * reporting it as current.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void rightSoftKeyOnSoundBoardEndsTheMidlet() throws Exception {
        Game.startAtIntro();
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(2);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != SoundMachineMIDlet.midlet);
    }
}
