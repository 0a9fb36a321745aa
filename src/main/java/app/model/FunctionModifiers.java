/*
 * Boolean queries for five function modifiers; isSuspend overrides an inherited declaration.
 */
package app.model;

import app.model.b_2;

public interface FunctionModifiers<R> extends b_2<R>, z1.a_2<R>
{

    boolean isInline();
    boolean isInfix();
    boolean isOperator();
    boolean isExternal();
    @Override
    boolean isSuspend();

}
