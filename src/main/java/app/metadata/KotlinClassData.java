package app.metadata;

/**
 * Class data found by a KotlinClassFinder.
 */
public interface KotlinClassData {
}
