import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScrollListTest {
    /**
     * Scrolls down until the list stops, painted after every step, as the game does between two
     * keys.
     */
    private static void scrollToEnd(ScrollList list, Graphics g) {
        list.paint(g);
        for (int i = 0; list.scroll(true); i++) {
            assertTrue(i < 100);
            list.paint(g);
        }
    }

    @Test
    public void scrollStopsAtTheEndAndHeldKeyRepeatsUntilReleased() throws Exception {
        Game.startAtIntro();
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(5);
        ScrollList list = InfoListTest.list();

        Game.canvas.keyPressed(Game.DOWN);
        assertEquals(0, InfoListTest.scrollOffset());
        Game.waitFor("a repeat", () -> InfoListTest.scrollOffset() > 0);
        Game.canvas.keyReleased(Game.DOWN);
        int released = InfoListTest.scrollOffset();
        Thread.sleep(600);
        assertEquals(released, InfoListTest.scrollOffset());

        Graphics g = Image.createImage(Game.canvas.getWidth(), Game.canvas.getHeight()).getGraphics();
        synchronized (Game.screen) {
            scrollToEnd(list, g);
            int end = InfoListTest.scrollOffset();
            int selected = list.selectedIndex;
            assertFalse(list.scroll(true));
            assertEquals(end, InfoListTest.scrollOffset());
            assertEquals(selected, list.selectedIndex);

            // On a 128x128 screen the flag buttons lie more than a view above the end, so up
            // scrolls one step and selects none of them yet.
            Game.canvas.sizeChanged(128, 128);
            scrollToEnd(list, g);
            assertTrue(list.scroll(false));
            assertEquals(-1, list.selectedIndex);
        }
    }
}
