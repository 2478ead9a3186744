/*
 * Text widget that wraps its text into rows and paints them one below another. setSize does the
 * wrapping: it splits the text at spaces and at '¬', which forces a break, and packs words into
 * rows no wider than the width inside the style's side insets. It then derives the widget height,
 * the clip area and the x anchor for the rows. paint draws the stored rows, so setSize must run
 * before the first paint, because lines is null until then.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Label
        extends Widget {
    private String text = null;

    /**
     * Rows produced by setSize; null until it runs.
     */
    private String[] lines = null;

    /**
     * x passed to drawString for every row, chosen by setSize from alignment.
     */
    private int textX = 0;

    private Font font = null;

    private Font fallbackFont = null;

    private int alignment = 0;

    /**
     * When set, paint skips rows that would fall outside the current clip.
     */
    public boolean clipped = false;

    public Label(int width, int height, String content, Font font, int align) {
        // The size is settled later by setSize, which computes the height from the wrapped rows.
        super(-1, -1);

        text = content;
        if (text == null) {
            throw new NullPointerException("Text == null");
        }
        this.font = font;
        alignment = align;
    }

    /**
     * When the label is focusable, a focus change also sets state 3, the value the other widgets
     * set after a visible change; paint resets it to 0.
     */
    public final void setFocused(boolean focus) {
        super.setFocused(focus);
        if (focusable) {
            setState(3);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);

        if (clipArea.clipTo(g, null, true)) {
            // y starts as the baseline of the first row: the top inset plus the font ascent.
            int y = style.top + font.ascent();

            for (int i = 0; i < lines.length; i++) {
                // In clipped mode, drawing stops at the first row whose bottom passes the clip's
                // bottom edge. Rows whose top lies above the clip's top edge are skipped but still
                // advance y.
                if (clipped && y + font.lineHeight() > g.getClipHeight() + g.getClipY()) {
                    break;
                }
                if (!clipped || y - font.ascent() >= g.getClipY()) {
                    font.drawString(g, lines[i], textX, y, alignment, 0);
                }
                y += font.lineHeight();
            }
        }
        setState(0);
    }

    public final void setSize(int width, int height) {
        // Only index 2, the usable width inside the side insets, is non-zero, so both length
        // checks pass and maxWidth equals that width.
        int[] flags = {0, 0, width - style.left - style.right, 0, 0};

        if (flags.length >= 4 && flags[2] > 0) {
            int end = -1;
            int wordWidth = 0;
            int start = 0;
            int len = text.length();
            int rowWidth = 0;
            String word = null;
            StringBuffer row = new StringBuffer();
            Vector rows = new Vector();

            // Width added by a joining space, excluding the font gap that is counted on both
            // sides.
            int spaceWidth = font.stringWidth(" ") - font.gap() - font.gap();
            int maxWidth = flags[2];

            if (flags.length > 4) {
                maxWidth -= flags[4];
            }

            // Each pass takes the next token, which runs from start to the nearer of the next
            // space or '¬', or else to the end of the text, and places it. The loop finishes once
            // end reaches len.
            while (end < len) {
                int lineBreak;

                // '¬' forces a line break
                lineBreak = text.indexOf('¬', start);

                int space = text.indexOf(' ', start);

                end = -1;
                if (space != -1) {
                    end = space;
                }
                if (lineBreak != -1 && (end == -1 || lineBreak < end)) {
                    end = lineBreak;
                }

                if (end == -1) {
                    end = text.length();
                }

                if (start != end) {
                    word = text.substring(start, end);
                    wordWidth = font.stringWidth(word);

                    // A new row starts when the row already holds text and the word would not fit
                    // after a space, or when the row is empty and the word alone fills maxWidth.
                    // With maxWidth 50, a row of width 20, spaceWidth 4 and a word of width 30, 20
                    // + 4 + 30 = 54 exceeds 50, so the row is flushed and the word starts the next
                    // one.
                    if ((rowWidth <= 0 || rowWidth + spaceWidth + wordWidth > maxWidth) && (rowWidth != 0 || wordWidth >= maxWidth)) {
                        if (row.length() > 0) {
                            rows.addElement(row.toString());
                        }

                        // A word wider than a whole row is split by TextWrapper. Every piece
                        // except the last becomes a row of its own, and the last piece carries on
                        // like a normal word.
                        if (wordWidth > maxWidth) {
                            String[] words = TextWrapper.wrap(font, word, maxWidth, 0);
                            for (int i = 0; i < words.length - 1; i++) {
                                rows.addElement(words[i]);
                            }
                            word = words[words.length - 1];
                            wordWidth = font.stringWidth(word);
                        }

                        // A word ended by '¬' is emitted as a finished row at once; otherwise it
                        // opens the new row.
                        if (end != lineBreak) {
                            row.setLength(0);
                            row.append(word);
                            rowWidth = wordWidth;
                        } else {
                            rows.addElement(word);
                            row.setLength(0);
                            rowWidth = 0;
                        }
                    } else {
                        if (rowWidth > 0) {
                            row.append(' ');
                            rowWidth += spaceWidth;
                        }

                        row.append(word);

                        if (end != lineBreak) {
                            rowWidth += wordWidth;
                        } else {
                            rows.addElement(row.toString());
                            row.setLength(0);
                            rowWidth = 0;
                        }
                    }
                } else if (end == lineBreak) {
                    rows.addElement(row.toString());
                    row.setLength(0);
                    rowWidth = 0;
                }

                start = end + 1;

                // The last token leaves end equal to len, so the open row is flushed here. An
                // empty text yields no rows at all.
                if (end == len && row.length() > 0) {
                    rows.addElement(row.toString());
                }
            }

            String[] result = new String[rows.size()];
            rows.copyInto(result);
            lines = result;
        } else {
            throw new IllegalArgumentException();
        }

        bounds.width = width;
        // Height is rows times lineHeight, plus ascent minus descent, plus the vertical insets.
        // With no rows, only the ascent, descent and insets remain.
        bounds.height = lines.length * font.lineHeight() + font.ascent() - font.descent() + style.top + style.bottom;

        clipArea = style.inset(0, 0, bounds.width, bounds.height);

        // Rows are anchored at the left edge, the middle or the last pixel column of the clip
        // area, and alignment is rewritten with TOP. If alignment has none of the three bits,
        // textX and alignment stay as they were.
        if ((alignment & Graphics.LEFT) != 0) {
            textX = clipArea.x;
            alignment = Graphics.TOP | Graphics.LEFT;
        } else if ((alignment & Graphics.HCENTER) != 0) {
            textX = clipArea.x + clipArea.width / 2;
            alignment = Graphics.TOP | Graphics.HCENTER;
        } else if ((alignment & Graphics.RIGHT) != 0) {
            textX = clipArea.x + clipArea.width - 1;
            alignment = Graphics.TOP | Graphics.RIGHT;
        }
    }
}
