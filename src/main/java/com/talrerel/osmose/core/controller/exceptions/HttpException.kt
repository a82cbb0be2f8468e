package com.talrerel.osmose.core.controller.exceptions

/**
 * The server answered a request with an error status ([code] is the HTTP status, 400 or above).
 */
open class HttpException(val code: Int, detailMessage: String?) : RuntimeException(detailMessage)
