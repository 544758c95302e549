/*
 * Computes the wrapped supplier's value once, on the first get, using double-checked locking on
 * volatile fields. The result, even null, is cached, and the supplier is dropped afterwards.
 */
package app.events;

import inject.Supplier;

public class LazyValue implements Supplier {

    private static final Object UNSET = new Object();

    private volatile Object value = UNSET;
    private volatile Supplier supplier;

    public LazyValue(Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public Object get() {

        Object v = value;
        if (v == UNSET) {
            synchronized (this) {
                v = value;
                if (v == UNSET) {
                    value = v = supplier.get();
                    supplier = null;
                }
            }
        }
        return v;
    }
}
