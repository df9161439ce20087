/*
 * Generic list wrapper. data is fixed once built, while the two flags stay mutable, so a row's
 * state can change without replacing the entry.
 */
package com.aliyun.svideo.music.music;

/**
 * A list entry wrapping data with whether it is already on the device and whether it is being
 * downloaded.
 */
public class EffectBody<T> {
    private final T data;
    /**
     * Set by the constructor; loading starts false.
     */
    private boolean local;
    private boolean loading;

    public EffectBody(T data, boolean local) {
        this.data = data;
        this.local = local;
    }

    public T getData() {
        return data;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
