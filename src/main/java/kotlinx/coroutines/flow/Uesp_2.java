/*
 * Declares a final, memberless class implementing Flow over Long values.
 */
package kotlinx.coroutines.flow;

public final class Uesp_2 implements Flow<Long> {
}
