package kotlin.reflect.jvm.internal.impl.metadata;

/**
 * Metadata proto of a type.
 */
public final class ProtoBuf$Type {
}
