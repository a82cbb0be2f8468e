/*
 * Groups accessors for the local tag, configuration, project and environment providers, plus a way
 * to run work inside one transaction.
 */
package com.talrerel.osmose.core.providers

import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider

interface LocalProvider {
    fun localTag(): LocalTagProvider

    fun configuration(): ConfigurationProvider

    fun project(): ProjectProvider

    fun environment(): EnvironmentProvider

    /**
     * The action returns Unit, so any result must be captured through the caller's closure.
     */
    fun executeInTransaction(action: () -> Unit)
}
