package com.talrerel.osmose.core.controller.json.reader.base

/**
 * Base of any JSON provider.
 */
open class JsonProviderBase(protected val provider: JsonProvider)
