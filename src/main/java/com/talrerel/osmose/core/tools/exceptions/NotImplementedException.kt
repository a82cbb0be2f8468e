package com.talrerel.osmose.core.tools.exceptions

/**
 * An operation this implementation does not offer.
 */
class NotImplementedException(detailMessage: String) : UnsupportedOperationException(detailMessage)
