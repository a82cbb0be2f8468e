package com.talrerel.osmose.android.exceptions;

/**
 * The quote connector refused the cart it was sent.
 */
public class CartConnectorException extends RuntimeException {
    public CartConnectorException(String detailMessage) {
        super(detailMessage);
    }
}
