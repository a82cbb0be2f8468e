package com.talrerel.osmose.core.database

import android.content.Context

/**
 * What the platform supplies to the database layer ([com.talrerel.osmose.core.app.wiring.AppInterface.databaseImpl]).
 */
interface DatabaseApp {
    /** Context the database files are opened with. */
    fun context(): Context
}
