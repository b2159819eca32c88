package kotlinx.coroutines;

/**
 * The value that zf_2 holds.
 */
public class vbrSk_2 {
}
