/**
 * The type of Widget.parent.
 */
public interface Parent {
}
