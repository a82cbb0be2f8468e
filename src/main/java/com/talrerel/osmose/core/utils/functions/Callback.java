package com.talrerel.osmose.core.utils.functions;

/**
 * Receives the result of an operation once it is done.
 *
 * @param <T> the type of the result
 */
public interface Callback<T> {
    void call(T value);
}
