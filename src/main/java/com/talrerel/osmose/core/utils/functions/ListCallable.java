package com.talrerel.osmose.core.utils.functions;

/**
 * Gives a value (a list) anew on every call.
 *
 * @param <T> the type of the value
 */
public interface ListCallable<T> {
    T call();
}
