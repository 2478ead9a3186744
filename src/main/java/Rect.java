/*
 * Axis-aligned rectangle used for overlap and containment tests and for narrowing a Graphics clip.
 */
import javax.microedition.lcdui.Graphics;

public final class Rect {
    public int x = 0;

    public int y = 0;

    public int width = 0;

    public int height = 0;

    public Rect() {
    }

    /**
     * Negative sizes are flipped so that width and height end up non-negative; for example,
     * Rect(10, 0, -4, 3) becomes x 6 with width 4.
     */
    public Rect(int x, int y, int w, int h) {
        if (w > 0) {
            this.x = x;
            width = w;
        } else {
            this.x = x + w;
            width = -w;
        }
        if (h > 0) {
            this.y = y;
            height = h;
        } else {
            this.y = y + h;
            height = -h;
        }
    }

    public Rect(Graphics g) {
        this(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    /**
     * Overlap test with strict edges, so rectangles that only touch do not intersect. With spatial
     * false, this rectangle is tested as if it sat at the origin, and its x and y are ignored.
     */
    public final boolean intersects(int x1, int y1, int w1, int h1, boolean spatial) {
        if ((spatial && x < x1 + w1 && x + width > x1 && y < y1 + h1 && y + height > y1) || (!spatial && 0 < x1 + w1 && 0 + width > x1 && 0 < y1 + h1 && 0 + height > y1)) {
            return true;
        }

        return false;
    }

    public final boolean intersects(Rect a, boolean spatial) {
        return intersects(a.x, a.y, a.width, a.height, spatial);
    }

    /**
     * Inclusive containment test; spatial has the same meaning as in intersects.
     */
    public final boolean contains(int x1, int y1, int w1, int h1, boolean spatial) {
        if ((spatial && x <= x1 && x + width >= x1 + w1 && y <= y1 && y + height >= y1 + h1) || (!spatial && 0 <= x1 && 0 + width >= x1 + w1 && 0 <= y1 && 0 + height >= y1 + h1)) {
            return true;
        }

        return false;
    }

    public final void applyClip(Graphics g) {
        g.setClip(x, y, width, height);
    }

    /**
     * Narrows the Graphics clip to the overlap of this rectangle with a, or with the current clip
     * when a is null. This rectangle (0,0,100,50) against a clip of (20,10,200,20) sets the clip
     * to (20,10,80,20). When the overlap is empty, the clip is left unchanged and false is
     * returned.
     */
    public final boolean clipTo(Graphics g, Rect a, boolean spatial) {
        int x0 = 0;
        int y0 = 0;
        int width0 = 0;
        int height0 = 0;

        if (a != null) {
            x0 = a.x;
            y0 = a.y;
            width0 = a.width;
            height0 = a.height;
        } else {
            x0 = g.getClipX();
            y0 = g.getClipY();
            width0 = g.getClipWidth();
            height0 = g.getClipHeight();
        }
        int x1 = x;
        int y1 = y;

        if (x1 < x0) {
            x1 = x0;
        }
        if (y1 < y0) {
            y1 = y0;
        }

        int width1 = (x + width < x0 + width0) ? (x + width - x1) : (x0 + width0 - x1);
        int height1 = (y + height < y0 + height0) ? (y + height - y1) : (y0 + height0 - y1);

        if (width1 <= 0 || height1 <= 0) {
            return false;
        }
        g.setClip(x1, y1, width1, height1);

        return true;
    }

    public static final Rect fromClip(Graphics g) {
        return new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }
}
