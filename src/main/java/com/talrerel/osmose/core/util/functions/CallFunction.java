package com.talrerel.osmose.core.util.functions;

/**
 * A function from one value to another.
 *
 * @param <A> the type of the argument
 * @param <R> the type of the result
 */
public interface CallFunction<A, R> {
    R call(A argument);
}
