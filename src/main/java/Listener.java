/**
 * The type of Widget.listener.
 */
public interface Listener {
}
