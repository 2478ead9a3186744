import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers. In fillGradient and drawBevel, band is the thinnest stripe or edge in pixels
 * and steps the number of colours between the two given ones.
 */
public final class Painter {
    private Painter() {
    }

    /**
     * Anchor 0 means TOP | LEFT.
     */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int sw, int sh, int x, int y, int anchor) {
        if (sw > 0 && sh > 0) {
            g.drawRegion(image, sx, sy, sw, sh, Sprite.TRANS_NONE, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    /**
     * Horizontal stripes blending from the top colour to the bottom one.
     */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to, int band, int steps) {
        int stripes = Math.max(1, Math.min(steps, h / band));

        for (int i = 0; i < stripes; i++) {
            int top = y + h * i / stripes;

            g.setColor(blend(from, to, i, stripes - 1));
            g.fillRect(x, top, w, y + h * (i + 1) / stripes - top);
        }
    }

    /**
     * A panel: band pixels of light edge at the top and left, of dark edge at the bottom and right,
     * and a face blending from light to dark.
     */
    public static void drawBevel(Graphics g, int x, int y, int w, int h, int light, int dark, int band, int steps) {
        g.setColor(light);
        g.fillRect(x, y, w, band);
        g.fillRect(x, y, band, h);
        g.setColor(dark);
        g.fillRect(x, y + h - band, w, band);
        g.fillRect(x + w - band, y, band, h);
        fillGradient(g, x + band, y + band, w - 2 * band, h - 2 * band, light, dark, band, steps);
    }

    private static int blend(int from, int to, int i, int n) {
        if (n <= 0) {
            return from;
        }
        int color = 0;

        for (int shift = 0; shift <= 16; shift += 8) {
            int a = from >> shift & 0xFF;
            int b = to >> shift & 0xFF;

            color |= (a + (b - a) * i / n) << shift;
        }
        return color;
    }
}
