package com.talrerel.osmose.core.api.download

import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

/**
 * How one endpoint is reached: its server name, the calls of each API type, the diff and toRemove
 * urls, and the basic call (its plain url).
 */
class ApiInfo(
    @JvmField val name: String,
    @JvmField val endpoint: APIEndpoint,
    @JvmField val basicCall: ApiCall,
    @JvmField val diffUrl: String,
    @JvmField val toRemoveUrl: String,
    @JvmField val cacheEnabled: Boolean,
    private val calls: Map<ApiType, List<ApiCall>>,
) {
    /** The API types serving this endpoint, in call order. */
    @JvmField
    val apiTypes: List<ApiType> = calls.keys.toList()

    fun getCalls(type: ApiType): List<ApiCall> = calls[type] ?: emptyList()

    override fun toString(): String = "ApiInfo($name)"
}
