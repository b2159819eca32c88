/*
 * Holds one shared QualifiedName for kotlin.coroutines.experimental.Continuation, built once at
 * class load and returned by the getter.
 */
package app.metadata;

import naming.QualifiedName;

import org.jetbrains.annotations.NotNull;

public final class ContinuationClassIds {
    @NotNull
    private static final QualifiedName continuationClassId = new QualifiedName("kotlin.coroutines.experimental.Continuation");

    @NotNull
    public static final QualifiedName getContinuationClassId() {
        return continuationClassId;
    }
}
