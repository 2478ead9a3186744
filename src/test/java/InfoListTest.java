/*
 * Opens the info list (state 5) from the intro and checks that down first moves the selection from
 * the first flag button to the second, then scrolls the text, changing the scroll bar's pixels,
 * and that the right soft key returns to the intro with the list back at the top.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class InfoListTest {
    static ScrollList list() {
        return (ScrollList) Game.get(SoundMachineScreen.class, Game.screen, "infoList");
    }

    static int scrollOffset() {
        return (Integer) Game.get(ScrollList.class, list(), "scrollOffset");
    }

    /**
     * The pixels of the list's right edge, where the scroll bar is, as the screen paints them now.
     */
    private static int[] scrollBarPixels() {
        Image image = Image.createImage(Game.canvas.getWidth(), Game.canvas.getHeight());
        // Sixteen pixels wide, one ARGB int per pixel, as many rows as the list is tall.
        int[] pixels = new int[16 * list().getBounds().height];
        synchronized (Game.screen) {
            // Painted into its own image under the screen's lock, so the canvas's thread cannot
            // update the screen mid-paint.
            Game.screen.paint(image.getGraphics());
        }
        image.getRGB(pixels, 0, 16, list().getBounds().width - 16, 0, 16, list().getBounds().height);
        return pixels;
    }

    @Test
    public void downMovesTheSelectionThenScrollsTheText() throws Exception {
        Game.startAtIntro();
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(5);
        assertEquals(0, list().selectedIndex);

        Game.press(Game.DOWN);
        assertEquals(1, list().selectedIndex);

        int[] before = scrollBarPixels();
        // At most ten presses, stopping at the first that scrolls the text.
        for (int i = 0; i < 10 && scrollOffset() == 0; i++) {
            Game.press(Game.DOWN);
        }
        assertTrue(scrollOffset() > 0);
        assertFalse(Arrays.equals(before, scrollBarPixels()));

        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, Game.state());
        assertEquals(0, scrollOffset());
    }
}
