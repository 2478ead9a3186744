import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into rows by setSize and drawn by paint. setSize must run before paint, since lines
 * stays null until then.
 */
public final class Label
        extends Widget {
    private String text = null;

    private String[] lines = null;

    private int textX = 0;

    private Font font = null;

    private Font fallbackFont = null;

    private int alignment = 0;

    public boolean clipped = false;

    /**
     * Content must not be null.
     */
    public Label(int width, int height, String content, Font font, int align) {
        super(-1, -1);

        text = content;
        if (text == null) {
            throw new NullPointerException("Text == null");
        }
        this.font = font;
        alignment = align;
    }

    public final void setFocused(boolean focus) {
        super.setFocused(focus);
        if (focusable) {
            setState(3);
        }
    }

    /**
     * The first row is drawn at the top inset plus ascent, so y is a baseline. When clipped, rows
     * starting above the clip are skipped and drawing stops at the first row whose bottom passes
     * the clip.
     */
    public final void paint(Graphics g) {
        super.paint(g);

        if (clipArea.clipTo(g, null, true)) {
            Font hFont = font;

            int y = style.top + hFont.ascent();

            for (int i = 0; i < lines.length; i++) {
                if (clipped && y + hFont.lineHeight() > g.getClipHeight() + g.getClipY()) {
                    break;
                }
                if (!clipped || y - hFont.ascent() >= g.getClipY()) {
                    hFont.drawString(g, lines[i], textX, y, alignment, 0);
                }
                y += hFont.lineHeight();
            }
        }
        setState(0);
    }

    /**
     * Wraps at spaces and at '¬' into the width left after the horizontal insets. Throws
     * IllegalArgumentException if that width is not positive. Empty text gives zero rows.
     */
    public final void setSize(int width, int height) {
        Font font = this.font;
        String text = this.text;
        int[] flags = {0, 0, width - style.left - style.right, 0, 0};

        if (flags.length >= 4 && flags[2] > 0) {
            int endChar = -1;
            int rowHeight = 0;
            int mbc = 0;
            int start = 0;
            int len = text.length();
            int trimmed = 0;
            String tmp = null;
            StringBuffer cache = new StringBuffer();
            Vector rows = new Vector();

            int sep = (int) (font.stringWidth(" ") - font.gap() - font.gap());
            int mw = flags[2];

            if (flags.length > 4) {
                mw -= flags[4];
            }

            // Each pass takes the token up to the nearer of the next space or '¬'. The loop ends
            // once a token reaches the end of the text.
            while (endChar < len) {
                int lcnl;

                // '¬' forces a line break
                lcnl = text.indexOf('¬', start);

                int sbc = text.indexOf(' ', start);

                endChar = -1;
                if (sbc != -1) {
                    endChar = sbc;
                }
                if (lcnl != -1 && (endChar == -1 || lcnl < endChar)) {
                    endChar = lcnl;
                }

                if (endChar == -1) {
                    endChar = text.length();
                }

                if (start != endChar) {
                    tmp = text.substring(start, endChar);
                    mbc = font.stringWidth(tmp);

                    // A new row starts when a non-empty row cannot take " word". On an empty row
                    // it starts only for a word at least as wide as the row, so narrower words are
                    // appended.
                    if ((trimmed <= 0 || trimmed + sep + mbc > mw) && (trimmed != 0 || mbc >= mw)) {
                        if (cache.length() > 0) {
                            rows.addElement(cache.toString());
                        }

                        // A word wider than a whole row is split. All pieces but the last become
                        // rows, and the last continues as the current row.
                        if (mbc > mw) {
                            String[] words = TextWrapper.wrap(font, tmp, mw, 0);
                            for (int i = 0; i < words.length - 1; i++) {
                                rows.addElement(words[i]);
                            }
                            tmp = words[words.length - 1];
                            mbc = font.stringWidth(tmp);
                        }

                        // A token ended by '¬' closes its row at once.
                        if (endChar != lcnl) {
                            cache.setLength(0);
                            cache.append(tmp);
                            trimmed = mbc;
                        } else {
                            rows.addElement(tmp);
                            cache.setLength(0);
                            trimmed = 0;
                        }
                    } else {
                        if (trimmed > 0) {
                            cache.append(' ');
                            trimmed += sep;
                        }

                        cache.append(tmp);

                        if (endChar != lcnl) {
                            trimmed += mbc;
                        } else {
                            rows.addElement(cache.toString());
                            cache.setLength(0);
                            trimmed = 0;
                        }
                    }
                } else if (endChar == lcnl) {
                    rows.addElement(cache.toString());
                    cache.setLength(0);
                    trimmed = 0;
                }

                start = endChar + 1;

                // Only the final token ends at len, and here the unfinished row is flushed.
                if (endChar == len && cache.length() > 0) {
                    rows.addElement(cache.toString());
                }
            }

            String[] result = new String[rows.size()];
            rows.copyInto(result);
            lines = result;
        } else {
            throw new IllegalArgumentException();
        }

        bounds.width = width;
        // Three rows of line height 12 with ascent 9, descent 2 and insets 1 and 1 give 36 + 7 + 2
        // = 45.
        bounds.height = lines.length * font.lineHeight() + font.ascent() - font.descent() + style.top + style.bottom;

        clipArea = style.inset(0, 0, bounds.width, bounds.height);

        // Converted anchors keep their LEFT, HCENTER or RIGHT bit, so a later setSize resolves the
        // same way. If none of these bits is set, textX and alignment are left as they are.
        if ((alignment & 0x4) != 0) {
            textX = clipArea.x;
            alignment = 20;
        } else if ((alignment & 0x1) != 0) {
            textX = clipArea.x + clipArea.width / 2;
            alignment = 17;
        } else if ((alignment & 0x8) != 0) {
            textX = clipArea.x + clipArea.width - 1;
            alignment = 24;
        }
    }
}
