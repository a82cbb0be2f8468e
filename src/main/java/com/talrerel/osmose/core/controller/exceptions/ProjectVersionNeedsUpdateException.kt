package com.talrerel.osmose.core.controller.exceptions

/**
 * A project file was written with a format version above the one this app reads: the app must be
 * updated to open it.
 */
class ProjectVersionNeedsUpdateException(detailMessage: String) : RuntimeException(detailMessage)
