import java.util.Vector;

/**
 * Cuts a word that is wider than a row into pieces that each fit the row.
 */
public final class TextWrapper {
    private TextWrapper() {
    }

    /**
     * Each piece fits width, the first one the room left after firstRowUsed. Every piece holds at
     * least one character, even where that one is wider.
     */
    public static String[] wrap(Font font, String text, int width, int firstRowUsed) {
        Vector pieces = new Vector();
        int room = width - firstRowUsed;
        int start = 0;

        while (start < text.length()) {
            int end = start + 1;

            while (end < text.length() && font.stringWidth(text.substring(start, end + 1)) <= room) {
                end++;
            }
            pieces.addElement(text.substring(start, end));
            start = end;
            room = width;
        }

        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
