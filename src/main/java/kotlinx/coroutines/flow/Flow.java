package kotlinx.coroutines.flow;

/**
 * A flow of values of type T.
 */
public interface Flow<T> {
}
