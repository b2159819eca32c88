package markers;

/**
 * Marks a type that maps onto a platform collection type.
 */
public interface MappedMarker {
}
