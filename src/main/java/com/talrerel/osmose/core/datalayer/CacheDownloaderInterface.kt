/*
 * Accepts an ApiCall for an APIEndpoint, with a flag saying whether it is the last one.
 */
package com.talrerel.osmose.core.datalayer

import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

interface CacheDownloaderInterface {
    fun addSpecialPostCall(apiEndpoint: APIEndpoint, call: ApiCall, isLast: Boolean)
}
