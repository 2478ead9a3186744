import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font read from a resource laid out as six signed metric bytes, a count-prefixed table of longs,
 * a count-prefixed table of ints, then a length-prefixed PNG atlas. Instances are cached by key,
 * and glyph tables are cached by path.
 */
public final class BitmapFont extends Font {
    private static Hashtable fontCache = new Hashtable();

    // Glyph tables shared between instances loaded from the same resource
    private static Hashtable dataCache = new Hashtable();

    private String fontPath;

    private long[] glyphs;

    private int[] rangeIndex;

    private Image atlas;

    private BitmapFont(String path, String cacheKey) {
        String resourcePath = path;

        glyphs = null;
        rangeIndex = null;
        atlas = null;

        // The atlas comes from the trailing PNG bytes, so the metrics and tables have to be
        // consumed first.
        byte[] data = readFontData(getClass().getResourceAsStream(resourcePath), resourcePath);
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

            // Each metric is one signed byte. With height 14, ascent 10 and descent 3, leading is
            // 1.
            leading = height - descent - ascent;

            // When the tables are already cached, the stream still has to be advanced past them to
            // reach the PNG. That is 8 bytes per long and 4 per int, so 300 glyphs skip 2400
            // bytes.
            if (dataCache.containsKey(fontPath)) {
                int entryCount = in.readInt() << 3;
                StreamUtil.skip(in, entryCount);
                entryCount = in.readInt() << 2;
                StreamUtil.skip(in, entryCount);
                Object[] cached = (Object[]) ((Object[]) dataCache.get(fontPath));
                glyphs = (long[]) ((long[]) cached[0]);
                rangeIndex = (int[]) ((int[]) cached[1]);
            } else {
                int i;

                // Characters up to 0xFF index this table directly, so it needs at least 256
                // entries.
                glyphs = new long[in.readInt()];
                for (i = 0; i < glyphs.length; i++) {
                    glyphs[i] = in.readLong();
                }

                // Each entry holds a character code in the high 16 bits and a glyph index in the
                // low 16. findGlyph binary-searches on the high half, so entries must be sorted
                // ascending by it.
                rangeIndex = new int[in.readInt()];
                for (i = 0; i < rangeIndex.length; i++) {
                    rangeIndex[i] = in.readInt();
                }

                Object[] cacheData = new Object[2];
                cacheData[0] = glyphs;
                cacheData[1] = rangeIndex;
                dataCache.put(fontPath, cacheData);
            }

            int pngSize = in.readInt();
            byte[] pngData = new byte[pngSize];
            StreamUtil.readFully(in, pngData);

            in.close();

            return pngData;
        } catch (Exception e) {
            StringBuffer logMsg = new StringBuffer();
            logMsg.append("BitmapFont.init(), font(");
            logMsg.append(path);
            logMsg.append(") couldn't be loaded");

            // Any read failure yields null instead of throwing.
            return null;
        }
    }

    public static BitmapFont getFont(String resource) {
        // The same resource always maps to the same key, so repeated calls share one instance.
        BitmapFont font = (BitmapFont) fontCache.get(new StringBuffer().append(0).append(resource).append(16777215).toString());

        if (font == null) {
            String resourcePath = resource;
            String cacheKey = new StringBuffer().append(0).append(resource).append(16777215).toString();
            font = new BitmapFont(resourcePath, cacheKey);

            fontCache.put(cacheKey, font);
        }

        return font;
    }

    /**
     * Anchor bits are the Graphics constants: RIGHT 8, HCENTER 1, BOTTOM 32, BASELINE 64 and
     * VCENTER 2. Returns false without drawing when there is nothing to draw.
     */
    public final boolean drawString(Graphics g, String text, int x, int y, int anchor, int underline) {
        if (g == null || atlas == null || text == null || text.length() == 0) {
            return false;
        }

        int index = 0;
        int increment = 1;
        int limit = text.length();
        int dxSign = 0;
        int dySign = 1;

        // For RIGHT anchoring the text is walked from its last character, and x steps left before
        // each glyph so the string ends at x. Otherwise x steps right after each glyph.
        if ((anchor & 8) != 0) {
            index = limit - 1;
            increment = -1;

            dxSign = -1;
            dySign = 0;
        } else if ((anchor & 1) != 0) {
            x -= stringWidth(text) >> 1;
        }

        if ((anchor & 32) != 0) {
            y -= super.descent + super.ascent;
        } else if ((anchor & 64) != 0) {
            y -= super.ascent;
        } else if ((anchor & 2) != 0) {
            // Shift operators bind looser than +, so this is (ascent + 1) / 2. With ascent 9 the
            // shift is 5.
            y -= super.ascent + 1 >> 1;
        }

        for (int i = limit; --i >= 0; index += increment) {
            long compressedGlyph;
            char c;

            // 'ÿ' is 0xFF. Only characters above it need the binary search.
            if ((c = text.charAt(index)) > 'ÿ') {
                compressedGlyph = findGlyph(c);
            } else {
                long data;

                // Entries with bit 8 set count as missing
                data = glyphs[c];
                // The multiplier is 1 when bit 8 is clear and 0 when it is set, which avoids a
                // branch. A zero entry counts as missing too.
                compressedGlyph = data * ((~data & 0x100L) >> 8);
            }

            // Missing glyphs are skipped and add no advance.
            if (compressedGlyph == 0L) {
                StringBuffer logMsg = new StringBuffer();
                logMsg.append("BitmapFont.paintFont(), unknown charakter(0x");
                logMsg.append(Integer.toHexString(c));
                logMsg.append(", '");
                logMsg.append(c);
                logMsg.append("')");
            } else {
                // High word: atlas region; low word: offsets and advance
                int cData = (int) (compressedGlyph >>> 32);
                int cInfo = (int) compressedGlyph;

                // Low byte of cInfo is the advance. Its top byte is an unsigned x offset, and bits
                // 16 to 23 form a signed y offset. cData packs the atlas region's x, y, width and
                // height as one byte each, so regions lie within the first 256 pixels of each
                // axis.
                x += (cInfo & 0xFF) * dxSign;

                Painter.drawRegion(g, atlas, cData >>> 24, cData >> 16 & 0xFF, cData >> 8 & 0xFF, cData & 0xFF, x + (cInfo >>> 24), y + (cInfo << 8 >> 24), 0);

                x += (cInfo & 0xFF) * dySign;
            }
        }

        return true;
    }

    /**
     * Returns 0 when absent, which callers treat as a missing glyph.
     */
    private long findGlyph(char character) {
        int from = 0;
        int to = rangeIndex.length - 1;

        while (from <= to) {
            // Computed this way so that from + to cannot overflow.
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
     * Sums glyph advances and adds spacing once. Advances 5, 6, 5 with spacing 1 give 17. Missing
     * glyphs add 0.
     */
    public final int stringWidth(String text) {
        int result = 0;
        int i = text.length();

        while (--i >= 0) {
            char c = text.charAt(i);
            long compressed = 0L;

            if (c > 'ÿ') {
                compressed = findGlyph(c);
            } else {
                long data;

                compressed = (data = glyphs[c]) * ((~data & 0x100L) >> 8);
            }

            result = (int) (result + (compressed & 0xFFL));
        }

        return (int) (result + spacing);
    }
}
