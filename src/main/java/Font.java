import javax.microedition.lcdui.Graphics;

/**
 * Base of the game's fonts. Subclasses set the metrics; lineHeight is the height and gap the
 * spacing that stringWidth adds once.
 */
public abstract class Font {
    protected int ascent;

    protected int descent;

    protected int height;

    protected int spacing;

    protected int baseline;

    protected int maxWidth;

    protected int leading;

    public final int ascent() {
        return ascent;
    }

    public final int descent() {
        return descent;
    }

    public final int lineHeight() {
        return height;
    }

    public final int gap() {
        return spacing;
    }

    public abstract boolean drawString(Graphics g, String text, int x, int y, int anchor, int underline);

    public abstract int stringWidth(String text);
}
