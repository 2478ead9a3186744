/**
 * Insets of a widget's content from its bounds.
 */
public final class Margin {
    public int left;

    public int top;

    public int right;

    public int bottom;

    public Margin() {
    }

    public Margin(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * The part of the given area inside these insets.
     */
    public final Rect inset(int x, int y, int w, int h) {
        return new Rect(x + left, y + top, w - left - right, h - top - bottom);
    }
}
