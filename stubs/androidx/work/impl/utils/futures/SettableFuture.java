package androidx.work.impl.utils.futures;

import com.google.common.util.concurrent.AbstractFuture;

/** Stand-in for the work scheduler's settable future, on Guava's AbstractFuture. */
public class SettableFuture<V> extends AbstractFuture<V> {
    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
