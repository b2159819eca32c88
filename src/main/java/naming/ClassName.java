package naming;

/**
 * Name of a class looked up by a KotlinClassFinder.
 */
public final class ClassName {
}
