package com.talrerel.osmose.core.controller.exceptions

/**
 * A project file carries a format version that no app version reads (zero or below).
 */
class ProjectVersionUnreadableException(detailMessage: String) : RuntimeException(detailMessage)
