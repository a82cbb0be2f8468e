package com.talrerel.osmose.core.controller.utils.json.writer

/**
 * Hands out the ids written for the configurations of one export: 1 for the first configuration
 * written, then one more for each.
 */
class IdGenerator {
    var nextId: Long = 1L
}
