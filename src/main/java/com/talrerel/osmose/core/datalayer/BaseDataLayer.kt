/*
 * Base for table data layers: holds a DataLayer and an overridable invalidate hook.
 */
package com.talrerel.osmose.core.datalayer

abstract class BaseDataLayer protected constructor(@JvmField val instance: DataLayer) {
    open fun invalidate() {
    }
}
