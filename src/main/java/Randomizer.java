import java.util.Random;

/**
 * The game's shared source of random numbers.
 */
public final class Randomizer {
    private static final Random random = new Random();

    private Randomizer() {
    }

    /**
     * A number from 0 to n - 1.
     */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }
}
