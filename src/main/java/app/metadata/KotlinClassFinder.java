/*
 * Looks up the Kotlin class data for a class name; the result may be null.
 */
package app.metadata;

import naming.ClassName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KotlinClassFinder {
    @Nullable
    public KotlinClassData findKotlinClass(@NotNull ClassName className);
}
