import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, each a region with an anchor point; the position is where the
 * current frame's anchor goes. A frame table (.ssd) is read with DataInputStream: a short count,
 * then for each frame the shorts x, y, width, height of its region and the anchor's x and y from
 * the region's top-left corner.
 */
public final class Sprite {
    private Image image;

    private int[][] frames;

    private int frame = 0;

    private int x = 0;

    private int y = 0;

    public Sprite(Image image, InputStream frameTable) throws IOException {
        this.image = image;

        DataInputStream in = new DataInputStream(frameTable);
        try {
            frames = new int[in.readShort()][6];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 6; j++) {
                    frames[i][j] = in.readShort();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Cuts the image into equal frames, row by row, each anchored at its top-left corner.
     */
    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;

        int columns = image.getWidth() / frameWidth;
        frames = new int[columns * (image.getHeight() / frameHeight)][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new int[] {i % columns * frameWidth, i / columns * frameHeight, frameWidth, frameHeight, 0, 0};
        }
    }

    public final int[][] getFrames() {
        return frames;
    }

    public final void setFrame(int i) {
        frame = i;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public final void translate(int dx, int dy) {
        move(dx, dy);
    }

    public final void paint(Graphics g) {
        int[] f = frames[frame];

        Painter.drawRegion(g, image, f[0], f[1], f[2], f[3], x - f[4], y - f[5], 0);
    }

    public final int getFrameWidth() {
        return frames[frame][2];
    }

    public final int getWidth() {
        return getFrameWidth();
    }

    public final int getFrameHeight() {
        return frames[frame][3];
    }

    public final int getHeight() {
        return getFrameHeight();
    }

    public final int getCenterX() {
        return frames[frame][4];
    }

    public final int getCenterY() {
        return frames[frame][5];
    }

    /**
     * The anchor's distance below the frame's top.
     */
    public final int getOffsetY() {
        return getCenterY();
    }
}
