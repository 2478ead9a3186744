import javax.microedition.lcdui.Graphics;

/**
 * A scroll bar drawn with a sprite: the track's top, middle (repeated to fill) and bottom frames,
 * and a thumb frame repeated over the thumb's length, all inside the margin.
 */
public final class Scroller extends ScrollBar {
    private Sprite sprite;

    private int topFrame;

    private int middleFrame;

    private int bottomFrame;

    private int thumbFrame;

    private Margin margin;

    public Scroller(Widget list, Sprite sprite, int topFrame, int middleFrame, int bottomFrame, int thumbFrame, Margin margin) {
        this.sprite = sprite;
        this.topFrame = topFrame;
        this.middleFrame = middleFrame;
        this.bottomFrame = bottomFrame;
        this.thumbFrame = thumbFrame;
        this.margin = margin;
    }

    public final int getBarWidth() {
        sprite.setFrame(middleFrame);
        return sprite.getFrameWidth() + margin.left + margin.right;
    }

    public final void setRange(int minimum, int visible, int total, int length) {
        bounds.width = getBarWidth();
        bounds.height = length;
    }

    /**
     * The thumb's length is the track's times viewport / content, and it sits at the bottom of the
     * track when the list is scrolled to its end.
     */
    public final void paintBar(Graphics g, int contentHeight, int scrollOffset, int viewportHeight) {
        int top = margin.top;
        int bottom = bounds.height - margin.bottom;

        sprite.setFrame(topFrame);
        int trackTop = top + sprite.getFrameHeight();
        sprite.setFrame(bottomFrame);
        int trackBottom = bottom - sprite.getFrameHeight();

        fill(g, middleFrame, trackTop, trackBottom);
        draw(g, topFrame, top);
        draw(g, bottomFrame, trackBottom);

        int track = trackBottom - trackTop;
        sprite.setFrame(thumbFrame);
        int thumb = Math.max(sprite.getFrameHeight(), track * viewportHeight / Math.max(1, contentHeight));
        int range = contentHeight - viewportHeight;
        int thumbTop = trackTop + (range > 0 ? (track - thumb) * scrollOffset / range : 0);

        fill(g, thumbFrame, thumbTop, thumbTop + Math.min(thumb, track));
    }

    private void draw(Graphics g, int frame, int y) {
        sprite.setFrame(frame);
        sprite.setPosition(margin.left + sprite.getCenterX(), y + sprite.getCenterY());
        sprite.paint(g);
    }

    /**
     * Repeats the frame from y to end, the last copy cut off at end.
     */
    private void fill(Graphics g, int frame, int y, int end) {
        Rect clip = Rect.fromClip(g);

        g.clipRect(0, y, bounds.width, end - y);
        sprite.setFrame(frame);
        for (int step = Math.max(1, sprite.getFrameHeight()); y < end; y += step) {
            draw(g, frame, y);
        }
        clip.applyClip(g);
    }
}
