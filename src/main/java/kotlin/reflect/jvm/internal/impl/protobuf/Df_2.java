package kotlin.reflect.jvm.internal.impl.protobuf;

/**
 * Proto of a callable (function or property) in the annotation loaders.
 */
public class Df_2 {
}
