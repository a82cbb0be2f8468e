/*
 * Serializable box for one String, whose value field can be read within this package.
 */
package com.talrerel.osmose.android.util.video;

import java.io.Serializable;

public final class StringHolder implements Serializable {

    public StringHolder(String value) {
        this.value = value;
    }

    final String value;
}
