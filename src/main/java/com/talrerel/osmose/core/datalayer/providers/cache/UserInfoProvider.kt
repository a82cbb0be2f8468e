/*
 * Declares one argument-free call that returns user info as a DataResult.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

interface UserInfoProvider {
    fun result(): DataResult
}
