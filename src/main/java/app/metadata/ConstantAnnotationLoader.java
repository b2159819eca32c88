/*
 * Adds constant lookups, typed C, to annotation loading; both take a property's container, proto
 * and expected type.
 */
package app.metadata;

import descriptors.TypeDescriptor;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 在 AnnotationLoader 的基础上添加了对常量的处理
 */
public interface ConstantAnnotationLoader<A, C> extends AnnotationLoader<A> {
    @Nullable
    public C loadPropertyConstant(@NotNull DeclarationContainer container, @NotNull ProtoBuf.Property proto, @NotNull TypeDescriptor expectedType);

    /**
     * Takes the same inputs as the property version but applies them to the property's delegate
     * field, and may also return null.
     */
    @Nullable
    public C loadDelegateFieldConstant(@NotNull DeclarationContainer container, @NotNull ProtoBuf.Property proto, @NotNull TypeDescriptor expectedType);
}
