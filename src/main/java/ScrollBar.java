import javax.microedition.lcdui.Graphics;

/**
 * What ScrollList needs of a scroll bar. ScrollList places bounds.x and clips to the bounds' size.
 */
public abstract class ScrollBar {
    public Rect bounds = new Rect();

    public abstract int getBarWidth();

    /**
     * Called whenever the list is laid out; length is the bar's height in pixels.
     */
    public abstract void setRange(int minimum, int visible, int total, int length);

    /**
     * Draws the bar at its own origin.
     */
    public abstract void paintBar(Graphics g, int contentHeight, int scrollOffset, int viewportHeight);
}
