import javax.microedition.lcdui.Graphics;

/**
 * A focusable row of the info list: a flag and its caption beside it, marked while focused.
 */
public final class FlagButton extends Widget {
    private String caption;

    private Sprite flag;

    private int frame;

    private int gap;

    private Font font;

    public FlagButton(String caption, Sprite flag, int frame, int gap, Font font) {
        super(-1, -1);
        this.caption = caption;
        this.flag = flag;
        this.frame = frame;
        this.gap = gap;
        this.font = font;
        focusable = true;
    }

    public final void setFocused(boolean focus) {
        super.setFocused(focus);
        if (focusable) {
            setState(3);
        }
    }

    /**
     * Takes the given width; as tall as the flag or a line of text, whichever is taller, plus the
     * insets.
     */
    public final void setSize(int width, int height) {
        flag.setFrame(frame);
        bounds.width = width;
        bounds.height = Math.max(flag.getFrameHeight(), font.lineHeight()) + style.top + style.bottom;
        clipArea = style.inset(0, 0, bounds.width, bounds.height);
    }

    public final void paint(Graphics g) {
        if (focused) {
            g.setColor(0xFFFFFF);
            g.drawRect(0, 0, bounds.width - 1, bounds.height - 1);
        }

        flag.setFrame(frame);
        flag.setPosition(clipArea.x + flag.getCenterX(), clipArea.y + (clipArea.height - flag.getFrameHeight()) / 2 + flag.getCenterY());
        flag.paint(g);

        int textY = clipArea.y + (clipArea.height - font.lineHeight()) / 2 + font.ascent();
        font.drawString(g, caption, clipArea.x + flag.getFrameWidth() + gap, textY, 0, 0);
        setState(0);
    }
}
