package descriptors;

/**
 * Describes a type, e.g. the expected type of a property constant.
 */
public interface TypeDescriptor {
}
