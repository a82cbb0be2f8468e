package com.talrerel.osmose.core.utils.functions;

/**
 * An action with no argument and no result.
 */
public interface Action0 {
    void call();
}
