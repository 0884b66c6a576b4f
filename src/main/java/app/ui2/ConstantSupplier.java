package app.ui2;

import com.facebook.common.internal.Supplier;

import d.d.h.c.q;

/**
 * 常量值的简单 Supplier 实现。
 */
public final class ConstantSupplier<T> implements Supplier {

    public final q value;

    public ConstantSupplier(q value) { this.value = value; }

    @Override
    public Object get() { return value; }
}
