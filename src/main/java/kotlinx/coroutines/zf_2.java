package kotlinx.coroutines;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

final class zf_2 {
    @JvmField
    @NotNull
    public final vbrSk_2 egk;

    public zf_2(@NotNull vbrSk_2 egk) {
        this.egk = egk;
    }
}
