/*
 * Supplies a source descriptor that may be null, and offers a shared NullSourceFinder whose
 * private constructor keeps INSTANCE its only object and whose findSource always returns null.
 */
package app.metadata;

import descriptors.SourceDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SourceFinder {
    @Nullable
    public SourceDescriptor findSource();

    // 不提供任何来源的默认实现
    public final class NullSourceFinder implements SourceFinder {
        @NotNull
        public static final NullSourceFinder INSTANCE = new NullSourceFinder();

        private NullSourceFinder() {
        }

        @Override
        @Nullable
        public SourceDescriptor findSource() {
            return null;
        }
    }
}
