package com.talrerel.osmose.android.interfaces.controllers

/** A view of the recap (RECAP_*), told by its [RecapController] what changed. */
interface RecapListener {
    /** What the recap shows changed (list, details of one configuration, nothing). */
    fun requestViewUpdate()

    /** The selection or the prices changed: the total is to be shown again. */
    fun requestTotalPriceUpdate()

    /** The selection changed; [globalSelectionChanged] when it went from none to some or back. */
    fun selectionStateChanged(globalSelectionChanged: Boolean)

    /** The sender that sends the recap's projects, when this view has one. */
    fun linkedSender(): SenderController?

    /** Same as [selectionStateChanged]. */
    fun setSelectionChanged(globalSelectionChanged: Boolean) = selectionStateChanged(globalSelectionChanged)

    /** Same as [requestViewUpdate]. */
    fun onViewStateChanged() = requestViewUpdate()

    /** Same as [requestTotalPriceUpdate]. */
    fun refreshView() = requestTotalPriceUpdate()

    /** See [linkedSender]. */
    val senderController: SenderController?
        get() = linkedSender()
}
