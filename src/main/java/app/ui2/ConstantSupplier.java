/*
 * Image-pipeline Supplier that returns the MemoryCacheParams object given at construction on every
 * get(), without building a new one.
 */
package app.ui2;

import com.facebook.common.internal.Supplier;

import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * 常量值的简单 Supplier 实现。
 */
public final class ConstantSupplier implements Supplier<MemoryCacheParams> {

    public final MemoryCacheParams value;

    public ConstantSupplier(MemoryCacheParams value) { this.value = value; }

    @Override
    public MemoryCacheParams get() { return value; }
}
