package com.talrerel.osmose.android.interfaces.controllers

import android.content.Intent

/** The 3D configurator screen (VISUALIZATION). */
interface AppConfiguratorController : BaseController {

    /** Opens what the intent asks for (a furniture, a configuration, a project, ...). */
    fun onNewIntent(intent: Intent)

    /** Leaves the configurator (the back key when nothing else handles it). */
    fun exit()
}
