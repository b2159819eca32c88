/*
 * Holds one non-null Incomplete value in a final field, which is exposed directly rather than
 * through a getter.
 */
package kotlinx.coroutines;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

final class IncompleteStateBox {
    @JvmField
    @NotNull
    public final Incomplete state;

    public IncompleteStateBox(@NotNull Incomplete state) {
        this.state = state;
    }
}
