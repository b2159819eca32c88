package kotlin.reflect.jvm.internal.impl.metadata;

/**
 * Metadata proto of a enum entry.
 */
public final class ProtoBuf$EnumEntry {
}
