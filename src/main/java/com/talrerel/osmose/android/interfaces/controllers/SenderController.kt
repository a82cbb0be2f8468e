package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/** Sends a cart or a direct send (SENDER_IN_ACTIVITY): e-mail, store form, quote connector or web form. */
interface SenderController : BaseController {

    fun initController(openingMode: BaseFragment.FragmentMode)

    fun startCartSendProcess(items: List<ProjectRecapView>, onError: () -> Unit, onSuccess: () -> Unit)

    fun startDirectSendProcess(items: List<ProjectRecapView>, senderVersion: SenderVersion, onError: () -> Unit, onSuccess: () -> Unit)

    /** The result of a step was confirmed: the flow of [key] goes on. */
    fun resultConfirmed(key: Any)
}
