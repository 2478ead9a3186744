/*
 * Reads and skips exact byte counts from a stream, looping over short reads and skips until the
 * count is met.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Exact reads and skips: each fails with EOFException when the stream ends first.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    public static void skip(InputStream in, int n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);

            // skip may move no bytes before the stream's end, so one byte is read to tell a stall
            // from the end.
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            n -= (int) skipped;
        }
    }

    public static void readFully(InputStream in, byte[] bytes) throws IOException {
        int done = 0;

        // read may return fewer bytes than asked, so the loop carries on from done.
        while (done < bytes.length) {
            int read = in.read(bytes, done, bytes.length - done);

            if (read < 0) {
                throw new EOFException();
            }
            done += read;
        }
    }
}
