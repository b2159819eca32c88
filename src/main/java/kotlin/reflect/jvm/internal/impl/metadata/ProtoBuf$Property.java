package kotlin.reflect.jvm.internal.impl.metadata;

/**
 * Metadata proto of a property.
 */
public final class ProtoBuf$Property {
}
