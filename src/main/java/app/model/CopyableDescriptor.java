/*
 * Declares a descriptor that can produce a matching Builder through toBuilder.
 */
package app.model;

import app.function.l_2;
import app.model.h_2;

public interface CopyableDescriptor<T, V> extends h_2<V>, l_2<T, V>
{

    Builder<T, V> toBuilder();

    interface Builder<T, V> extends FunctionModifiers, l_2<T, V>
    {
    }

}
