import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest {
    private static BitmapFont font;

    @BeforeClass
    public static void loadFont() throws Exception {
        Game.start();
        font = BitmapFont.getFont("/medium.bff");
    }

    @Test
    public void fontIsCachedAndMeasuresItsGlyphs() {
        assertSame(font, BitmapFont.getFont("/medium.bff"));
        assertEquals(font.stringWidth("a") + font.stringWidth("b") - font.gap(), font.stringWidth("ab"));
        assertTrue(font.stringWidth("\u20ac") > font.gap());
        assertEquals(font.stringWidth("a"), font.stringWidth("a\u2500\u0001"));
    }

    @Test
    public void rightAnchorEndsTheTextAtX() {
        Image image = Image.createImage(100, 30);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 30);
        font.drawString(g, "Hi", 50, 20, Graphics.RIGHT, 0);

        int[] row = new int[100];
        int lastLit = -1;
        for (int y = 0; y < 30; y++) {
            image.getRGB(row, 0, 100, 0, y, 100, 1);
            for (int x = 0; x < 100; x++) {
                if ((row[x] & 0xFFFFFF) != 0) {
                    lastLit = Math.max(lastLit, x);
                }
            }
        }
        assertTrue(lastLit < 50 && lastLit >= 50 - font.stringWidth("i"));
    }

    private static String[] rows(String text, int width) throws Exception {
        Label label = new Label(-1, -1, text, font, 1);
        label.setStyle(new Margin(1, 1, 1, 1));
        label.setSize(width, 0);
        Field lines = Label.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return (String[]) lines.get(label);
    }

    @Test
    public void labelBreaksAtTheMarkAndSplitsLongWords() throws Exception {
        assertArrayEquals(new String[] {"ab", "cd"}, rows("ab\u00accd", 100));

        String[] pieces = rows("abcdefghijklmnop", 40);
        assertTrue(pieces.length > 1);
        assertEquals("abcdefghijklmnop", String.join("", pieces));
        for (String piece : pieces) {
            assertTrue(font.stringWidth(piece) <= 38);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void labelWithNoRoomThrows() throws Exception {
        rows("ab", 2);
    }
}
