/*
 * A single-method interface that supplies a boolean on demand through get().
 */
package com.talrerel.osmose.android.util;

public interface BooleanProvider {
    boolean get();
}
