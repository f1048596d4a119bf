/*
 * Single-method callback that runs deferred work and returns its result.
 */
package com.syrania.markup.mvel;

public interface Execution<T> {
    T proceed();
}
