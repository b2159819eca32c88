package kotlin.reflect.jvm.internal.impl.metadata;

/**
 * Metadata proto of a type parameter.
 */
public final class ProtoBuf$TypeParameter {
}
