/*
 * Loads a bitmap font from a resource and draws strings with it. The resource holds six signed
 * metric bytes, a count-prefixed table of 64-bit glyph entries, a count-prefixed table of range
 * entries, and a length-prefixed image that becomes the glyph atlas. getFont caches whole
 * instances per resource. The glyph and range tables are also cached per path, so later loads skip
 * those bytes and share the same arrays. drawString and stringWidth decode each character's entry
 * the same way: codes up to 0xFF index glyphs directly, and higher codes go through a binary
 * search of rangeIndex.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont extends Font {
    /**
     * Maps the key built in getFont to the instance created for it. Entries are only ever added,
     * so each instance stays reachable for as long as the class is loaded.
     */
    private static Hashtable fontCache = new Hashtable();

    // Glyph tables shared between instances loaded from the same resource
    private static Hashtable dataCache = new Hashtable();

    private String fontPath;

    /**
     * One 64-bit entry per glyph: the high 32 bits are its atlas region and the low 32 bits its
     * offsets and advance. A zero entry means no glyph. Characters 0 to 0xFF index this array
     * directly, so it is read as holding at least 256 entries.
     */
    private long[] glyphs;

    /**
     * findGlyph searches this array as if it were sorted ascending by the character code in the
     * upper 16 bits. The lower 16 bits hold that character's index into glyphs.
     */
    private int[] rangeIndex;

    private Image atlas;

    private BitmapFont(String path, String cacheKey) {
        glyphs = null;
        rangeIndex = null;
        atlas = null;

        // On any read failure data is null and atlas stays null, which makes drawString return
        // false.
        byte[] data = readFontData(getClass().getResourceAsStream(path), path);
        if (data != null) {
            atlas = Image.createImage(data, 0, data.length);
        }
    }

    private byte[] readFontData(InputStream is, String path) {
        DataInputStream in = new DataInputStream(is);
        try {
            fontPath = path;

            ascent = in.readByte();
            descent = in.readByte();
            height = in.readByte();
            spacing = in.readByte();
            baseline = in.readByte();
            maxWidth = in.readByte();

            // leading is the height left over after ascent and descent; for example, height 12,
            // ascent 9 and descent 2 give 1.
            leading = height - descent - ascent;

            if (dataCache.containsKey(fontPath)) {
                // The tables for this path are already cached, so their bytes are skipped to reach
                // the image. The glyph count is shifted left by 3 because each entry is an 8-byte
                // long, so 100 entries skip 800 bytes. The range count is shifted by 2 because its
                // entries are 4-byte ints.
                int entryCount = in.readInt() << 3;
                StreamUtil.skip(in, entryCount);
                entryCount = in.readInt() << 2;
                StreamUtil.skip(in, entryCount);
                Object[] cached = (Object[]) dataCache.get(fontPath);
                glyphs = (long[]) cached[0];
                rangeIndex = (int[]) cached[1];
            } else {
                int i;

                glyphs = new long[in.readInt()];
                for (i = 0; i < glyphs.length; i++) {
                    glyphs[i] = in.readLong();
                }

                rangeIndex = new int[in.readInt()];
                for (i = 0; i < rangeIndex.length; i++) {
                    rangeIndex[i] = in.readInt();
                }

                Object[] cacheData = new Object[2];
                cacheData[0] = glyphs;
                cacheData[1] = rangeIndex;
                dataCache.put(fontPath, cacheData);
            }

            // The remaining length-prefixed block is the atlas image data, which is returned for
            // the constructor to decode.
            int pngSize = in.readInt();
            byte[] pngData = new byte[pngSize];
            StreamUtil.readFully(in, pngData);

            in.close();

            return pngData;
        } catch (Exception e) {
            return null;
        }
    }

    public static BitmapFont getFont(String resource) {
        // The key wraps the resource path in fixed text, so each distinct path maps to one shared
        // instance.
        String cacheKey = "0" + resource + 0xFFFFFF;
        BitmapFont font = (BitmapFont) fontCache.get(cacheKey);

        if (font == null) {
            font = new BitmapFont(resource, cacheKey);

            fontCache.put(cacheKey, font);
        }

        return font;
    }

    /**
     * Returns false without drawing when there is nothing to draw.
     */
    public final boolean drawString(Graphics g, String text, int x, int y, int anchor, int underline) {
        if (g == null || atlas == null || text == null || text.length() == 0) {
            return false;
        }

        // With left anchoring the text is walked forwards and each advance is added after drawing.
        // Right anchoring walks it backwards from x and subtracts each advance before drawing, so
        // the last character ends at x. For "ab" at x 100, where 'b' advances 6, 'b' is placed
        // from 94.
        int index = 0;
        int increment = 1;
        int limit = text.length();
        int advanceBefore = 0;
        int advanceAfter = 1;

        if ((anchor & Graphics.RIGHT) != 0) {
            index = limit - 1;
            increment = -1;

            advanceBefore = -1;
            advanceAfter = 0;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) >> 1;
        }

        // y is moved to the top of the line. VCENTER parses as (ascent + 1) >> 1, so an ascent of
        // 9 lifts y by 5.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= super.descent + super.ascent;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= super.ascent;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= super.ascent + 1 >> 1;
        }

        for (int i = limit; --i >= 0; index += increment) {
            long compressedGlyph;
            char c;

            // Only characters above 0xFF need the binary search.
            if ((c = text.charAt(index)) > 0xFF) {
                compressedGlyph = findGlyph(c);
            } else {
                long data;

                // Entries with bit 8 set count as missing
                data = glyphs[c];
                // Multiplies by 1 when bit 8 is clear and by 0 when it is set, which turns a
                // flagged entry into 0 without a branch.
                compressedGlyph = data * ((~data & 0x100L) >> 8);
            }

            if (compressedGlyph != 0L) {
                // High word: atlas region; low word: offsets and advance
                int region = (int) (compressedGlyph >>> 32);
                int metrics = (int) compressedGlyph;

                // Low byte of metrics is the advance. Its top byte is an unsigned x offset, and
                // bits 16 to 23 form a signed y offset. region packs the atlas region's x, y,
                // width and height as one byte each, so regions lie within the first 256 pixels
                // of each axis.
                x += (metrics & 0xFF) * advanceBefore;

                // Example: metrics 0x02FE0007 draws the glyph at x + 2 and y - 2, then advances x
                // by 7.
                Painter.drawRegion(g, atlas, region >>> 24, region >> 16 & 0xFF, region >> 8 & 0xFF, region & 0xFF, x + (metrics >>> 24), y + (metrics << 8 >> 24), 0);

                x += (metrics & 0xFF) * advanceAfter;
            }
        }

        // Returns true once the input passes the checks above, even if no character had a glyph.
        return true;
    }

    /**
     * Binary search of rangeIndex for the character's code. It returns the glyph entry the match
     * points to, or 0 when the code is absent, which callers treat as no glyph.
     */
    private long findGlyph(char character) {
        int from = 0;
        int to = rangeIndex.length - 1;

        while (from <= to) {
            // Computing the midpoint as (to - from) / 2 + from keeps it from overflowing.
            int current = (to - from) / 2 + from;
            int range = rangeIndex[current] >>> 16;

            if (character > range) {
                from = current + 1;
            } else if (character < range) {
                to = current - 1;
            } else {
                return glyphs[rangeIndex[current] & 0xFFFF];
            }
        }

        return 0L;
    }

    /**
     * Sums the advance byte of every character, with missing ones counting 0, then adds spacing
     * once. Advances 5 and 6 with spacing 1 give 12 for "ab". A null text throws
     * NullPointerException.
     */
    public final int stringWidth(String text) {
        int result = 0;
        int i = text.length();

        while (--i >= 0) {
            char c = text.charAt(i);
            long compressed = 0L;

            if (c > 0xFF) {
                compressed = findGlyph(c);
            } else {
                long data;

                compressed = (data = glyphs[c]) * ((~data & 0x100L) >> 8);
            }

            result = (int) (result + (compressed & 0xFFL));
        }

        return result + spacing;
    }
}
