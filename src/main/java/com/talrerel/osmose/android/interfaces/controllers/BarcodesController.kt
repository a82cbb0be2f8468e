package com.talrerel.osmose.android.interfaces.controllers

import com.google.common.base.Optional

/** Opens the links read from scanned codes (BARCODES). */
interface BarcodesController : BaseController {

    /** Whether a detected code may open a link now, and the last link opened. */
    class BarcodeData {
        var isEnabled: Boolean = true
        var url: Optional<String> = Optional.absent()
    }

    /** Makes the controller ready; called by its fragment when not ready yet. */
    fun init()

    fun onBarcodeDetected(barcode: String?)
}
