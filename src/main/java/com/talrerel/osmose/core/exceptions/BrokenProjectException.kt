/*
 * Unchecked exception that carries only the given detail message.
 */
package com.talrerel.osmose.core.exceptions

class BrokenProjectException(detailMessage: String) :
    RuntimeException(detailMessage)
