/*
 * A weak reference that computes its referent's hash code once, when it is built, so the hash can
 * still be read after the referent is collected.
 */
package kotlinx.coroutines.debug.internal;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

/**
 * [WeakReference] that caches the hash code of its referent.
 */
public final class HashedWeakRef<T> extends WeakReference<T> {
    @JvmField
    public final int hash;

    public HashedWeakRef(T o, @Nullable ReferenceQueue<T> queue) {
        super(o, queue);
        // A null referent gets hash 0.
        hash = o != null ? o.hashCode() : 0;
    }
}
