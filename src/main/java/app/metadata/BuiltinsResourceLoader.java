/*
 * Opens the builtins resource stream for a qualified name; the result may be null.
 */
package app.metadata;

import java.io.InputStream;

import naming.QualifiedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BuiltinsResourceLoader {
    @Nullable
    public InputStream openBuiltinsResource(@NotNull QualifiedName fqName);
}
