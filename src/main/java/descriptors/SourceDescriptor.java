package descriptors;

/**
 * Describes where a declaration comes from.
 */
public interface SourceDescriptor {
}
