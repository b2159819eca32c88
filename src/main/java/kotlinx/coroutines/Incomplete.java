package kotlinx.coroutines;

/**
 * The value that IncompleteStateBox holds.
 */
public class Incomplete {
}
