package com.talrerel.osmose.android.exceptions;

/**
 * The server refused the report of a finished download.
 */
public class DownloadEventException extends RuntimeException {
    public DownloadEventException(String detailMessage) {
        super(detailMessage);
    }
}
