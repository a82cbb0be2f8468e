package com.talrerel.osmose.android.interfaces.dialogs

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/** Told of the phone and store form filled in the dialog of [key]. */
interface OnPhoneAndStoreValidatedListener {
    fun onFormVerified(key: Any, results: SenderFormResult)
}
