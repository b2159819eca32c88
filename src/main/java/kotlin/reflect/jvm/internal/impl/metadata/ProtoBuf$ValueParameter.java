package kotlin.reflect.jvm.internal.impl.metadata;

/**
 * Metadata proto of a value parameter.
 */
public final class ProtoBuf$ValueParameter {
}
