/*
 * Declares six boolean flags and supplies one shared default instance whose answers come from the
 * static methods of FlagsUtil. DefaultFlags has a private constructor, so INSTANCE is its only
 * object. Each FlagsUtil method ignores its argument and returns a constant.
 */
package app.metadata;

import org.jetbrains.annotations.NotNull;

public interface Flags {
    boolean isOptional();

    boolean isHidden();

    boolean isDeprecated();

    boolean isLenient();

    boolean isEnabled();

    boolean isExperimental();

    public static final class DefaultFlags implements Flags {
        @NotNull
        public static final DefaultFlags INSTANCE = new DefaultFlags();

        private DefaultFlags() {
        }

        /**
         * Reads FlagsUtil.isRestricted, so this answers false.
         */
        @Override
        public boolean isOptional() {
            return FlagsUtil.isRestricted(this);
        }

        @Override
        public boolean isHidden() {
            return FlagsUtil.isHiddenByDefault(this);
        }

        /**
         * Returns true because it reads FlagsUtil.isOptionalByDefault; the other five DefaultFlags
         * answers are all false.
         */
        @Override
        public boolean isDeprecated() {
            return FlagsUtil.isOptionalByDefault(this);
        }

        @Override
        public boolean isLenient() {
            return FlagsUtil.isLenientByDefault(this);
        }

        /**
         * Reads FlagsUtil.isNegated, so this answers false.
         */
        @Override
        public boolean isEnabled() {
            return FlagsUtil.isNegated(this);
        }

        @Override
        public boolean isExperimental() {
            return FlagsUtil.isExperimentalByDefault(this);
        }
    }

    // 各标志的默认值
    public final class FlagsUtil {

        public static boolean isRestricted(@NotNull Flags flags) {
            return false;
        }

        /**
         * The only FlagsUtil method that returns true; DefaultFlags.isDeprecated depends on it.
         */
        public static boolean isOptionalByDefault(@NotNull Flags flags) {
            return true;
        }

        public static boolean isHiddenByDefault(@NotNull Flags flags) {
            return false;
        }

        public static boolean isLenientByDefault(@NotNull Flags flags) {
            return false;
        }

        public static boolean isNegated(@NotNull Flags flags) {
            return false;
        }


        public static boolean isExperimentalByDefault(@NotNull Flags flags) {
            return false;
        }
    }
}
