/*
 * Checks that unwrapThrowable strips plain RuntimeException and ExecutionException wrappers down
 * to the exception inside them, while a RuntimeException subclass that carries a cause is returned
 * as it is.
 */
package com.talrerel.osmose.core.controller.exceptions;

import static org.junit.Assert.assertSame;

import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class ExceptionCleanerTest {

    @Test
    public void unwrapsPlainWrappersOnly() {
        SessionExpiredException expired = new SessionExpiredException("expired");
        // Three wrappers deep, and the very same instance comes out.
        assertSame(expired, ExceptionCleaner.unwrapThrowable(
                new RuntimeException(new ExecutionException(new RuntimeException(expired)))));
        // A subclass of RuntimeException is a real error, not a wrapper.
        IllegalStateException illegal = new IllegalStateException(expired);
        assertSame(illegal, ExceptionCleaner.unwrapThrowable(illegal));
    }
}
