/*
 * Declares how annotations of generic type A are read for each kind of declaration described by
 * ProtoBuf metadata: classes, properties and their delegated fields, functions, callables, enum
 * entries, value parameters, types and type parameters. Declaration-level loaders take the
 * DeclarationContainer holding the element, while the type and type-parameter loaders take a
 * NameTable instead. Every method is declared to return a non-null list.
 */
package app.metadata;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLite;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.AnnotatedCallableKind;

import nametable.NameTable;

import org.jetbrains.annotations.NotNull;

public interface AnnotationLoader<A> {
    @NotNull
    public List<A> loadClassAnnotations(DeclarationContainer.@NotNull ClassContainer container);

    @NotNull
    public List<A> loadPropertyAnnotations(@NotNull DeclarationContainer container, @NotNull ProtoBuf.Property proto);

    @NotNull
    public List<A> loadPropertyDelegatedFieldAnnotations(@NotNull DeclarationContainer container, @NotNull ProtoBuf.Property proto);

    @NotNull
    public List<A> loadFunctionAnnotations(@NotNull DeclarationContainer container,
                                           @NotNull MessageLite proto,
                                           @NotNull AnnotatedCallableKind kind);

    @NotNull
    public List<A> loadTypeAnnotations(@NotNull ProtoBuf.Type proto, @NotNull NameTable nameResolver);
    
    @NotNull
    public List<A> loadTypeParameterAnnotations(@NotNull ProtoBuf.TypeParameter proto, @NotNull NameTable nameResolver);

    @NotNull
    public List<A> loadCallableAnnotations(@NotNull DeclarationContainer container,
                                           @NotNull MessageLite proto,
                                           @NotNull AnnotatedCallableKind kind);

    @NotNull
    public List<A> loadEnumEntryAnnotations(@NotNull DeclarationContainer container, @NotNull ProtoBuf.EnumEntry proto);

    /**
     * This is the only loader that takes both the enclosing callable's proto, with its kind, and
     * the parameter's own proto.
     */
    @NotNull
    public List<A> loadValueParameterAnnotations(
            @NotNull DeclarationContainer container,
            @NotNull MessageLite callableProto,
            @NotNull AnnotatedCallableKind kind,
            int parameterIndex,
            @NotNull ProtoBuf.ValueParameter proto
    );
}
