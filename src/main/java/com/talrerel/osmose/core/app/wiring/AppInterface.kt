/*
 * Declares what a host application supplies to the core: five accessors for its implementations,
 * plus two hooks named for before and after module creation.
 */
package com.talrerel.osmose.core.app.wiring

import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.ModelApp

interface AppInterface {
	fun controllerImpl(): ControllerApp

	fun fileImpl(): FileApp

	fun modelImpl(): ModelApp

	fun databaseImpl(): DatabaseApp

	fun analyticsImpl(): AnalyticsApp

	fun beforeModuleCreation()

	fun afterModuleCreation()
}
