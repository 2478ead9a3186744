/*
 * Checks the screen starts in state 0 and moves on to the intro by itself.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoGivesWayToIntro() throws Exception {
        Game.start();
        assertEquals(0, Game.state());
        Game.waitForState(1);
    }
}
