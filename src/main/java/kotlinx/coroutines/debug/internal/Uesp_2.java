package kotlinx.coroutines.debug.internal;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

/**
 * [WeakReference] that caches the hash code of its referent.
 */
public final class Uesp_2<T> extends WeakReference<T> {
    @JvmField
    public final int egk;

    public Uesp_2(T o, @Nullable ReferenceQueue<T> queue) {
        super(o, queue);
        egk = o != null ? o.hashCode() : 0;
    }
}
