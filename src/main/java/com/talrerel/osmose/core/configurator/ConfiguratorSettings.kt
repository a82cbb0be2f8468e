package com.talrerel.osmose.core.configurator

/** The configurator's user settings that change how states are displayed. */
class ConfiguratorSettings {
    val roomSettings = RoomSettings()

    /** Same as [roomSettings]: how the displayed configurations are shown (the recap follows it). */
    val displaySettings: RoomSettings
        get() = roomSettings

    class RoomSettings {
        private var displayRoomConfiguration = true

        /** Whether configurations added onto a 3D room keep the room displayed. */
        fun displayRoomConfiguration(): Boolean = displayRoomConfiguration

        fun setDisplayRoomConfiguration(display: Boolean) {
            displayRoomConfiguration = display
        }
    }
}
