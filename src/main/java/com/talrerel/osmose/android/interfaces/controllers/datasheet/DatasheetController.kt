package com.talrerel.osmose.android.interfaces.controllers.datasheet

import com.talrerel.osmose.android.interfaces.controllers.BaseController

/** Controller of the datasheets shown by a catalogue (DATASHEET_* keys). */
interface DatasheetController : BaseController
